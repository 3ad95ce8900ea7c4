/*
 * JPA entity for one entry in an asset list: type and key name the listed thing, and extra
 * properties are kept as one serialized TEXT column. Items belong to an AssetList and an owner,
 * sort by when they were added, and web applications get a resource id generated on first read.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name="ASSET_LIST_ITEM")
public class AssetListItem implements Serializable, Comparable<AssetListItem> {

	private static final long serialVersionUID = 7312764120086549380L;
	private Long id;
	private String resourceId;
	private String type;
	private String key;
	private String name;
	private Date timeAdded;
	private String extraPropertiesString;
	private Customer owner;
	private AssetList assetList;
	
	
	public AssetListItem() {}
	/**
	 * Extra properties are serialized at construction; id, resource id, owner and list are left
	 * unset.
	 */
	public AssetListItem(String type, String key, String name, Date timeAdded, Map<String, String> extraProperties) {
		this.type = type;
		this.key = key;
		this.name = name;
		this.timeAdded = timeAdded;
		setExtraProperties(extraProperties);
	}
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getResourceId() {
		// With no stored resourceId, WEB applications get a new random UUID, which is kept so
		// later calls return the same value. Other applications get null.
		if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB)
			resourceId = UUID.randomUUID().toString();
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Not persisted; plain concatenation, so type "asset" and key "42" give "asset42", and a null
	 * key gives "assetnull".
	 */
	@Transient
	public String getLocalUniqueId() {
		return type+key;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public Date getTimeAdded() {
		return timeAdded;
	}
	public void setTimeAdded(Date timeAdded) {
		this.timeAdded = timeAdded;
	}
	@ManyToOne(targetEntity = CustomerImpl.class)
	public Customer getOwner() {
		return owner;
	}
	public void setOwner(Customer owner) {
		this.owner = owner;
	}
	@ManyToOne(targetEntity = AssetListImpl.class)
	public AssetList getAssetList() {
		return assetList;
	}
	public void setAssetList(AssetList assetList) {
		this.assetList = assetList;
	}
	/**
	 * Null reads as "", so getExtraProperties always passes a string to the deserializer.
	 */
	@Column(columnDefinition="TEXT")
	public String getExtraPropertiesString() {
		if (extraPropertiesString == null)
			return "";
		else
			return extraPropertiesString;
	}
	public void setExtraPropertiesString(String extraPropertiesString) {
		this.extraPropertiesString = extraPropertiesString;
	}
	@Transient
	public Map<String, String> getExtraProperties() {
		return MapToStringUtil.deserializeMapFromString(getExtraPropertiesString());
	}
	/**
	 * Replaces the whole stored string with the serialized map.
	 */
	@Transient
	public void setExtraProperties(Map<String, String> props) {
		setExtraPropertiesString(MapToStringUtil.serializeMapToString(props));
	}
	@Override
	public int compareTo(AssetListItem o) {
		// Sorts by timeAdded ascending. A null item compares equal to the other; items with no
		// time sort before items with a time.
		if (o == null)
			return 0;
		if (getTimeAdded() == null)
			return (o.getTimeAdded() == null) ? 0 : -1;
		if (o.getTimeAdded() == null)
			return 1;
		return getTimeAdded().compareTo(o.getTimeAdded());
	}
	
}
