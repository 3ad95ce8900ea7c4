/*
 * Contract for a metadata document owned by a customer. It carries a name, a type, a free-text
 * meta payload, creation and expiry dates and a share level. It can point at an item through an id
 * and a type string, or directly at an alarm or an asset; MetaDocumentImpl persists it as a JPA
 * entity.
 */
package no.fenreza.findit.domain;

import java.util.Date;

/**
 * Meta data document.
 *
 */
public interface MetaDocument {

	public Long getId();

	public void setId(Long id);

	public String getResourceId();

	public void setResourceId(String resourceId);

	public String getName();

	public void setName(String name);

	public String getType();

	public void setType(String type);

	public Customer getOwner();

	public void setOwner(Customer owner);

	public Date getDateCreated();

	public void setDateCreated(Date dateCreated);

	public Date getExpiresAt();

	public void setExpiresAt(Date expiresAt);

	public String getMeta();

	public void setMeta(String meta);

	public ShareLevel getShareLevel();

	public void setShareLevel(ShareLevel shareLevel);

	public Long getItemId();

	public void setItemId(Long itemId);

	public String getItemType();

	public void setItemType(String itemType);

	public Alarm getAttachedAlarm();

	public void setAttachedAlarm(Alarm attachedAlarm);

	public Asset getAttachedAsset();

	public void setAttachedAsset(Asset attachedAsset);

}
