/*
 * JPA entity for an asset that adds an external id, type, owner, group and property links, status
 * flags and several TEXT columns to the position data it inherits. Zone memberships, stored
 * variables and type properties are kept as serialized strings, and transient getters and setters
 * convert them to and from lists and maps through the util helpers. Equality and hashing use the
 * inherited id, so two loaded copies of the same row are equal.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
public class AssetImpl extends PositionProviderImpl implements Asset, Serializable {

	private static final long serialVersionUID = -5372668102752773911L;
	private String externalId;
	private AssetType type;
	private Set<AssetGroup> groups = new HashSet<AssetGroup>();
	private Set<AssetProperty> assetProperties = new HashSet<AssetProperty>();
	private Customer owner;
	/**
	 * The three flags start false and the no-arg and id constructors leave them that way.
	 */
	private boolean positioned = false;
	private boolean tracked = false;
	private boolean deleted = false;
	private Tracking tracking;
	private String storedVariablesString;
	private String storedTagsString;
	private String storedTypePropertiesString;
	private String insideZonesString;
	private String insideZonesFullString;
	private Long imageReference;
	private String imageAddress;
	private ShareLevel shareLevel;
	/**
	 * A Boolean rather than a boolean, so it can be null as well as true or false.
	 */
	private Boolean excludeFromRuleEngine;
	
	/**
	 * Both plain constructors start with MANUAL tracking and DEFAULT share level.
	 */
	public AssetImpl() {
		tracking = Tracking.MANUAL;
		shareLevel = ShareLevel.DEFAULT;
	}
	public AssetImpl(Long id) {
		this.id = id;
		tracking = Tracking.MANUAL;
		shareLevel = ShareLevel.DEFAULT;
	}
	
	/**
	 * The given tracking replaces the MANUAL default as passed, so a null argument leaves tracking
	 * null.
	 */
	public AssetImpl(Long id, boolean tracked, boolean positioned, Tracking tracking) {
		this(id);
		this.tracked = tracked;
		this.positioned = positioned;
		this.tracking = tracking;
	}

	@Column(name="image")
	public Long getImageReference() {
		return imageReference;
	}
	public void setImageReference(Long imageReference) {
		this.imageReference = imageReference;
	}
	
	@Column(columnDefinition="TEXT")
	public String getImageAddress() {
		return imageAddress;
	}
	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}
	
	
	public Boolean getExcludeFromRuleEngine() {
		return excludeFromRuleEngine;
	}
	public void setExcludeFromRuleEngine(Boolean excludeFromRuleEngine) {
		this.excludeFromRuleEngine = excludeFromRuleEngine;
	}
	
	/**
	 * A null stored share level reads as DEFAULT, so callers never see null here.
	 */
	@Enumerated(EnumType.STRING)
	public ShareLevel getShareLevel() {
		return shareLevel != null ? shareLevel : ShareLevel.DEFAULT;
	}
	public void setShareLevel(ShareLevel shareLevel) {
		this.shareLevel = shareLevel;
	}
	@Enumerated(EnumType.STRING)
	public Tracking getTracking() {
		return tracking;
	}
	public void setTracking(Tracking tracking) {
		this.tracking = tracking;
	}

	/**
	 * A fixed tag that is not persisted.
	 */
	@Transient
	public String getTypeCode() {
		return "asset";
	}
	@ManyToOne(targetEntity = CustomerImpl.class, fetch = FetchType.LAZY)
	public Customer getOwner() {
		return owner;
	}
	public void setOwner(Customer owner) {
		this.owner = owner;
	}
	@ManyToOne(targetEntity = AssetTypeImpl.class, fetch = FetchType.LAZY)
	public AssetType getType() {
		return type;
	}
	public void setType(AssetType type) {
		this.type = type;
	}
	/**
	 * The mappedBy side, so AssetGroupImpl's assets collection owns the join; changing only this
	 * set does not change the stored membership.
	 */
	@ManyToMany(mappedBy="assets",targetEntity = AssetGroupImpl.class)
	public Set<AssetGroup> getGroups() {
		return groups;
	}
	public void setGroups(Set<AssetGroup> groups) {
		this.groups = groups;
	}
	/**
	 * The mappedBy side; the link is stored through each AssetPropertyImpl's asset.
	 */
	@OneToMany(mappedBy="asset",targetEntity=AssetPropertyImpl.class)
	public Set<AssetProperty> getAssetProperties() {
		return assetProperties;
	}
	public void setAssetProperties(Set<AssetProperty> assetProperties) {
		this.assetProperties = assetProperties;
	}
	/**
	 * Keys by property name; if two properties share a name, whichever the set iterates last wins.
	 */
	@Transient
	public Map<String, String> getAssetPropertiesSimplified() {
		Map<String, String> m = new HashMap<String, String>();
		for (AssetProperty ap : getAssetProperties())
			m.put(ap.getName(), ap.getTextValue());
		return m;
	}
	
	public boolean isPositioned() {
		return positioned;
	}
	public void setPositioned(boolean positioned) {
		this.positioned = positioned;
	}
	public boolean isTracked() {
		return tracked;
	}
	public void setTracked(boolean tracked) {
		this.tracked = tracked;
	}
	@Column(nullable=false)
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	/**
	 * An unsaved instance, with a null id, equals only itself; all unsaved instances hash to 0.
	 */
	@Override public boolean equals(Object obj) {
		if (obj instanceof AssetImpl) {
			AssetImpl other = (AssetImpl) obj;
			if (id == null)
				return this == other;
			else
				return id.equals(other.getId());
		} else
			return false;
	}

	@Override
	public int hashCode() {
		if (id == null)
			return 0;
		else
			return id.hashCode();
	}
	public String getExternalId() {
		return externalId;
	}
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	/**
	 * Null reads as "", so the deserializer in getStoredVariables always gets a string.
	 */
	@Column(columnDefinition = "TEXT")
	public String getStoredVariablesString() {
		if (storedVariablesString == null)
			return "";
		else
			return storedVariablesString;
	}
	public void setStoredVariablesString(String storedVariablesString) {
		this.storedVariablesString = storedVariablesString;
	}
	@Transient
	public List<AssetVariable> getStoredVariables() {
		return AssetVariable.deserializeListFromString(getStoredVariablesString());
	}
	@Transient
	public void setStoredVariables(List<AssetVariable> vars) {
		setStoredVariablesString(AssetVariable.serializeListToString(vars));
	}
	
	@Column(columnDefinition = "TEXT")
	public String getStoredTagsString() {
		if (storedTagsString == null)
			return "";
		else
			return storedTagsString;
	}

	public void setStoredTagsString(String storedTagsString) {
		this.storedTagsString = storedTagsString;
	}
	@Column(columnDefinition = "TEXT")
	public String getInsideZonesString() {
		if (insideZonesString == null)
			return "";
		else
			return insideZonesString;
	}
	public void setInsideZonesString(String insideZonesString) {
		this.insideZonesString = insideZonesString;
	}
	@Transient
	public List<String> getInsideZones() {
		return ListToStringUtil.deserialize(getInsideZonesString());
	}
	@Transient
	public void setInsideZones(List<String> props) {
		// A null list stores null, which the getter then reads back as "".
		if (props != null)
			setInsideZonesString(ListToStringUtil.serialize(props));
		else
			setInsideZonesString(null);
	}

	@Column(columnDefinition = "TEXT")
	public String getInsideZonesFullString() {
		return (insideZonesFullString == null) ? "" : insideZonesFullString;
	}

	public void setInsideZonesFullString(String insideZonesFullString) {
		this.insideZonesFullString = insideZonesFullString;
	}
	
	/**
	 * Parses the bracketed zone string into a map from zone id to that zone's key-value pairs.
	 */
	@Transient
	public Map<Long, Map<String, Object>> getInsideZonesFull() {
		Map<Long, Map<String, Object>> d = new HashMap<Long, Map<String, Object>>();
		
		// For "[a][b]", removing ']' gives "[a[b" and splitting on '[' gives "", "a", "b"; the
		// empty first piece is skipped by the blank check.
		String[] items = getInsideZonesFullString().replace("]","").split("\\[");
		for (String s : items) {
			if (!s.trim().isEmpty()) {
				Map<String, String> zone = MapToStringUtil.deserializeMapFromString(s);
				Map<String, Object> m = new HashMap<String, Object>();
				Long id = null;
				for (String k : zone.keySet()) {
					// Keys "customer" and "id", in any case, are parsed to Long; a non-numeric
					// value throws NumberFormatException.
					if ("customer".equalsIgnoreCase(k))
						m.put(k, Long.parseLong(zone.get(k)));
					else if ("id".equalsIgnoreCase(k)) {
						id = Long.parseLong(zone.get(k));
						m.put(k, id);
					} else
						m.put(k, zone.get(k));
				}
				// A zone with no id key is dropped, and a later zone with the same id replaces an
				// earlier one.
				if (id != null)
					d.put(id, m);
			}
		}
		return d;
	}

	/**
	 * Writes each zone as "[" + serialized map + "]" in the order zones.values() iterates.
	 */
	@Transient
	public void setInsideZonesFull(Map<Long, Map<String, Object>> zones) {
		StringBuilder s = new StringBuilder();
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> m : zones.values()) {
			s.append("[");
			Map<String, String> m2 = new HashMap<String, String>();
			for (String k : m.keySet()) {
				// Id values are collected as strings for the plain zone list.
				if ("id".equalsIgnoreCase(k))
					ids.add(String.valueOf(m.get(k)));
				// Null values are left out of the stored map.
				if (m.get(k) != null)
					m2.put(k, String.valueOf(m.get(k)));
			}
			s.append(MapToStringUtil.serializeMapToString(m2));
			s.append("]");
		}
		setInsideZonesFullString(s.toString());
		// Also rewrites the plain zone list from the collected ids, so both zone strings are
		// updated together.
		setInsideZones(ids);
	}

	@Column(columnDefinition="TEXT")
	public String getStoredTypePropertiesString() {
		if (storedTypePropertiesString == null)
			return "";
		else
			return storedTypePropertiesString;
	}
	public void setStoredTypePropertiesString(String storedTypePropertiesString) {
		this.storedTypePropertiesString = storedTypePropertiesString;
	}
	/**
	 * Map view of storedTypePropertiesString, read as "" when null.
	 */
	@Transient
	public Map<String, String> getDeprecatedTypeProperties() {
		return MapToStringUtil.deserializeMapFromString(getStoredTypePropertiesString());
	}
	@Transient
	public void setDeprecatedTypeProperties(Map<String, String> props) {
		if (props != null)
			setStoredTypePropertiesString(MapToStringUtil.serializeMapToString(props));
		else
			setStoredTypePropertiesString(null);
		
	}

}
