/*
 * JPA entity for the EVENTS table that records an occurrence tied to optional customer, provider,
 * asset, zone and two positions. List and map values are stored only as string columns. The
 * @Transient typed accessors convert to and from those strings on every call through
 * ListToStringUtil and MapToStringUtil. A returned list or map is therefore a fresh object, and
 * edits to it are lost unless passed back through the setter. duplicate copies the stored state
 * into a new, unsaved event.
 */
package no.fenreza.findit.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "EVENTS")
public class Event {

	private Long id;

	private String typeString;

	private String sourceType;

	private Long sourceInfo;

	private Customer customer;

	private ServiceProvider provider;

	private Asset asset;

	private Location zone;

	private String assetPropertiesString;

	private Position trigger;
	private Position position;

	private String messageKey;

	private String messageArgumentsString;

	private Date timestamp;

	private Date created;

	private String propertiesString;

	private String zonesString;

	public Event() {
	}

	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	/**
	 * Deserialized anew on each call from typeString.
	 */
	@Transient
	public List<String> getType() {
		return ListToStringUtil.deserialize(this.getTypeString());
	}

	@Transient
	public void setType(List<String> type) {
		this.setTypeString(ListToStringUtil.serialize(type));
	}

	public String getPropertiesString() {
		return propertiesString;
	}

	public void setPropertiesString(String propertiesString) {
		this.propertiesString = propertiesString;
	}

	@Transient
	public Map<String, String> getProperties() {
		return MapToStringUtil.deserializeMapFromString(this
				.getPropertiesString());
	}

	@Transient
	public void setProperties(Map<String, String> properties) {
		this.setPropertiesString(MapToStringUtil
				.serializeMapToString(properties));
	}

	/**
	 * TEXT column so long serialized maps are not limited by a default string column length.
	 */
	@Column(columnDefinition = "TEXT")
	public String getAssetPropertiesString() {
		return assetPropertiesString;
	}

	public void setAssetPropertiesString(String assetPropertiesString) {
		this.assetPropertiesString = assetPropertiesString;
	}

	@Transient
	public Map<String, String> getAssetProperties() {
		return MapToStringUtil.deserializeMapFromString(this
				.getAssetPropertiesString());
	}

	@Transient
	public void setAssetProperties(Map<String, String> properties) {
		this.setAssetPropertiesString(MapToStringUtil
				.serializeMapToString(properties));
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public Long getSourceInfo() {
		return sourceInfo;
	}

	public void setSourceInfo(Long sourceInfo) {
		this.sourceInfo = sourceInfo;
	}

	/**
	 * The associations are optional and lazily fetched; targetEntity names the implementation
	 * class because the property type is an interface.
	 */
	@ManyToOne(optional = true, targetEntity = CustomerImpl.class, fetch = FetchType.LAZY)
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	@ManyToOne(optional = true, targetEntity = ServiceProviderImpl.class, fetch = FetchType.LAZY)
	public ServiceProvider getProvider() {
		return provider;
	}

	public void setProvider(ServiceProvider provider) {
		this.provider = provider;
	}

	@ManyToOne(optional = true, targetEntity = AssetImpl.class, fetch = FetchType.LAZY)
	public Asset getAsset() {
		return asset;
	}

	public void setAsset(Asset asset) {
		this.asset = asset;
	}

	@ManyToOne(optional = true, targetEntity = LocationImpl.class, fetch = FetchType.LAZY)
	public Location getZone() {
		return zone;
	}

	public void setZone(Location zone) {
		this.zone = zone;
	}

	@ManyToOne(optional = true, targetEntity = PositionImpl.class, fetch = FetchType.LAZY)
	public Position getTrigger() {
		return trigger;
	}

	public void setTrigger(Position trigger) {
		this.trigger = trigger;
	}

	/**
	 * A second, independent association to PositionImpl alongside trigger.
	 */
	@ManyToOne(optional = true, targetEntity = PositionImpl.class, fetch = FetchType.LAZY)
	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getMessageArgumentsString() {
		return messageArgumentsString;
	}

	public void setMessageArgumentsString(String messageArgumentsString) {
		this.messageArgumentsString = messageArgumentsString;
	}

	@Transient
	public List<String> getMessageArguments() {
		return ListToStringUtil.deserialize(this
				.getMessageArgumentsString());
	}

	@Transient
	public void setMessageArguments(List<String> messageArguments) {
		this.setMessageArgumentsString(ListToStringUtil
				.serialize(messageArguments));
	}

	@Column(columnDefinition = "TEXT")
	public String getZonesString() {
		return zonesString;
	}

	public void setZonesString(String zonesString) {
		this.zonesString = zonesString;
	}

	@Transient
	public Map<Long, Map<String, Object>> getZones() {
		Map<Long, Map<String, Object>> d = new HashMap<Long, Map<String, Object>>();
		// zones are stored as "[serialized map][serialized map]..."
		String[] items = (getZonesString() != null ? getZonesString() : "")
				.replace("]", "").split("\\[");
		for (String s : items) {
			if (s.trim().isEmpty())
				continue;
			Map<String, String> zone = MapToStringUtil
					.deserializeMapFromString(s);
			Map<String, Object> m = new HashMap<String, Object>();
			Long id = null;
			for (String k : zone.keySet()) {
				// "customer" and "id" values are parsed back to Long, and a non-numeric value
				// throws NumberFormatException. Every other value stays a String.
				if ("customer".equalsIgnoreCase(k)) {
					m.put(k, Long.parseLong(zone.get(k)));
				} else if ("id".equalsIgnoreCase(k)) {
					id = Long.parseLong(zone.get(k));
					m.put(k, id);
				} else {
					m.put(k, zone.get(k));
				}
			}
			// A zone without an id is dropped. A later zone with the same id replaces an earlier
			// one.
			if (id != null) {
				d.put(id, m);
			}
		}
		return d;
	}

	@Transient
	public void setZones(Map<Long, Map<String, Object>> zones) {
		StringBuilder s = new StringBuilder();
		List<String> ids = new ArrayList<String>();
		// Only the inner maps are written; the outer keys are not stored, and getZones rebuilds
		// them from each zone's "id" entry.
		for (Map<String, Object> zone : zones.values()) {
			s.append("[");
			Map<String, String> m2 = new HashMap<String, String>();
			for (String k : zone.keySet()) {
				if ("id".equalsIgnoreCase(k)) {
					ids.add(String.valueOf(zone.get(k)));
				}
				// Null values are omitted, and every other value is stored with String.valueOf.
				// Reading back returns Longs only for customer and id, and Strings for everything
				// else.
				if (zone.get(k) != null) {
					m2.put(k, String.valueOf(zone.get(k)));
				}
			}
			s.append(MapToStringUtil.serializeMapToString(m2));
			s.append("]");
		}
		this.setZonesString(s.toString());
	}

	/**
	 * Copies every stored field except id, so saving the copy creates a new row. Associated
	 * entities are shared by reference, not copied.
	 */
	public Event duplicate() {
		Event e = new Event();
		e.setTypeString(typeString);
		e.setSourceType(sourceType);
		e.setSourceInfo(sourceInfo);
		e.setCustomer(customer);
		e.setProvider(provider);
		e.setAsset(asset);
		e.setZone(zone);
		e.setTrigger(trigger);
		e.setPosition(position);
		e.setMessageKey(messageKey);
		e.setPropertiesString(propertiesString);
		e.setAssetPropertiesString(assetPropertiesString);
		e.setMessageArgumentsString(messageArgumentsString);
		e.setTimestamp(timestamp);
		e.setCreated(created);
		e.setZonesString(zonesString);
		return e;
	}

}
