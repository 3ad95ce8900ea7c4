/*
 * JPA entity stored in table METADOCUMENTS. The mapping annotations sit on the getters, so the
 * provider reads and writes every property through the getters and setters. The id is generated on
 * insert; the owner is a required lazy many-to-one, while the attached alarm and asset are
 * optional eager links. Every getter returns its field as set, except getResourceId, which fills
 * in a missing value.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * Meta data document.
 *
 */
@Entity
@Table(name="METADOCUMENTS")
public class MetaDocumentImpl implements MetaDocument {


    private Long id;
	private String resourceId;
    private String name;
	private String type;

    private Customer owner = null;
    /**
     * Defaults to the moment of construction; loading a stored row replaces it through
     * setDateCreated.
     */
    private Date dateCreated = new Date();
    private Date expiresAt = null;
    /**
     * Unlike LocationImpl, the getter has no fallback, so setting null returns null.
     */
    private ShareLevel shareLevel = ShareLevel.DEFAULT;

    /**
     * Item link held as two plain columns, not a mapped relation, so the provider checks neither
     * the id nor the type.
     */
    private Long itemId;
	private String itemType;

	private Alarm attachedAlarm = null;
	private Asset attachedAsset = null;

	private String meta;

    public MetaDocumentImpl() {
    }

    /**
     * Null until the entity is persisted.
     */
    @Id @GeneratedValue
	@Override
	public Long getId() {
		return id;
	}
	@Override
	public void setId(Long id) {
		this.id = id;
	}
	@Override
	public String getResourceId() {
		// In the WEB application a null resource id is replaced by a random UUID on first read
		// and kept, so later calls return the same value. Because the provider reads
		// through this getter, a generated value can end up persisted. Elsewhere null is returned.
		if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB) {
			resourceId = UUID.randomUUID().toString();
		}
		return resourceId;
	}
	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Long getItemId() {
		return itemId;
	}
	@Override
	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	@Override
	public String getItemType() {
		return itemType;
	}
	@Override
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	@Override
	public String getType() {
		return type;
	}
	@Override
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Because optional=false, the provider rejects a document without an owner; lazy fetching
	 * loads the owner on first access.
	 */
	@Override
	@ManyToOne(targetEntity=CustomerImpl.class, optional=false, fetch = FetchType.LAZY)
	public Customer getOwner() {
		return owner;
	}
	@Override
	public void setOwner(Customer owner) {
		this.owner = owner;
	}

	/**
	 * Eager: the alarm is loaded together with the document, and it may be null.
	 */
	@Override
	@ManyToOne(targetEntity=AlarmImpl.class, optional=true, fetch = FetchType.EAGER)
	public Alarm getAttachedAlarm() {
		return attachedAlarm;
	}
	@Override
	public void setAttachedAlarm(Alarm attachedAlarm) {
		this.attachedAlarm = attachedAlarm;
	}
	@Override
	@ManyToOne(targetEntity=AssetImpl.class, optional=true, fetch = FetchType.EAGER)
	public Asset getAttachedAsset() {
		return attachedAsset;
	}
	@Override
	public void setAttachedAsset(Asset attachedAsset) {
		this.attachedAsset = attachedAsset;
	}
	@Override
	public Date getDateCreated() {
		return dateCreated;
	}
	@Override
	public void setDateCreated(Date timeCreated) {
		this.dateCreated = timeCreated;
	}
	@Override
	public Date getExpiresAt() {
		return expiresAt;
	}
	@Override
	public void setExpiresAt(Date expiresAt) {
		this.expiresAt = expiresAt;
	}


	/**
	 * TEXT column, so the meta payload is not held to a default string column length.
	 */
	@Column(columnDefinition = "TEXT")
	@Override
	public String getMeta() {
		return meta;
	}

	@Override
	public void setMeta(String meta) {
		this.meta = meta;
	}

	@Override
	@Enumerated(EnumType.STRING)
	public ShareLevel getShareLevel() {
		return shareLevel;
	}

	@Override
	public void setShareLevel(ShareLevel shareLevel) {
		this.shareLevel = shareLevel;
	}
}
