/*
 * Implements Position as a JPA entity in POSITION_TABLE, using property access since @Id sits on
 * getId, so mapping annotations live on getters and @Transient getters expose parsed views rather
 * than columns. Structured data is stored as text: transient properties as '#'-separated
 * 'key==value' pairs, permanent properties and source through MapToStringUtil, zone ids through
 * ListToStringUtil, and full zone records as bracketed serialized maps. Getters for floor,
 * validity, carrier and out-of-order substitute defaults for null, and transfer and
 * transferPosition read through these getters, so a copy receives the defaulted values rather than
 * nulls.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Embeddable
@Table(name = "POSITION_TABLE")
public class PositionImpl implements Position, Serializable {

  private static final long serialVersionUID = -5254552490459092316L;

  private Long id;
  private Date timeStamp;
  private Date receptionTimeStamp;
  private Date locationTimeStamp;
  private Double longitude;
  private Double latitude;
  /**
   * Indoor coordinates start at 0.0 rather than null, so a position without indoor data still
   * reports a numeric x, y and z.
   */
  private Double x = 0.0;
  private Double y = 0.0;
  private Double z = 0.0;
  private IndoorLocation indoorLocation;
  private Double accuracy;
  private Long floor;
	private Double speed;
	private Long version;

	private Integer altitude;
	private Integer course;

  /**
   * Starts true; getValid also maps null to true.
   */
  private Boolean valid = true;
  private String textual;
  private String address;  
  private String sourceString;
  /**
   * Starts empty so getTransientProperties has a string to split on new objects; its null check
   * covers a null set later through setPropertiesString.
   */
  private String propertiesString = "";
  private String permanentPropertiesString;
  private String insideZonesString;
  private String insideZonesFullString;
  private String event;
  private Integer observationId;
  private Carrier carrier;
  private byte[] md5;

  private Long index;
  private SensorDevice sensorDevice;
  private Tag tag;
  
  private Boolean positionOutOfOrder;

  @Transient
  private String originalMessage;

  /**
   * Floor 0 and carrier UNKNOWN match the values getFloor and getCarrier return for null; the
   * empty zone string gives getInsideZones an empty string rather than null to parse.
   */
  public PositionImpl() {
  	this.floor = 0l;
  	insideZonesString = "";
  	carrier = Carrier.UNKNOWN;
  }

  public PositionImpl(double lat, double lon) {
  	this();
  	this.latitude = lat;
  	this.longitude = lon;
  }

  /**
   * Only id and validity are set; every other field keeps the no-argument defaults.
   */
  public PositionImpl(long id, boolean valid) {
  	this();
  	this.id = id;
  	this.valid = valid;
  }

  @Override
  public String toString() {
  	StringBuffer s = new StringBuffer();
  	s.append("PositionImpl {\n");
  	s.append("\tobservationId = " + observationId + "\n");
  	s.append("\tvalid         = " + valid + "\n");
  	s.append("\tlatitude      = " + latitude + "\n");
  	s.append("\tlongitude     = " + longitude + "\n");
  	s.append("\taccuracy      = " + accuracy + "\n");
  	s.append("\tspeed         = " + speed + "\n");
  	s.append("\taltitude      = " + altitude + "\n");
  	s.append("\tcourse        = " + course + "\n");
  	s.append("\tfloor         = " + floor + "\n");
  	s.append("\ttimeStamp     = " + timeStamp + "\n");
  	s.append("\treceptiontime = " + receptionTimeStamp + "\n");
  	// getTime is called only when a timestamp exists, avoiding a NullPointerException in the dump.
  	if (timeStamp != null) {
  		s.append("\tmilis         = " + timeStamp.getTime() + "\n");
  	}
  	s.append("\tindex         = " + index + "\n");
  	s.append("\tid            = " + id + "\n");
  	s.append("\ttextual       = " + textual + "\n");
  	s.append("\tprops         = " + propertiesString + "\n");
  	s.append("\tpermprops     = " + permanentPropertiesString + "\n");
  	s.append("\tinside zones  = " + insideZonesString + "\n");
  	s.append("\tinside zones f= " + insideZonesFullString + "\n");
  	s.append("\tcarrier       = " + getCarrier() + "\n");
  	s.append("}");
  	return s.toString();
  }

  @Override
  public Double getSpeed() {
  	return speed;
  }

  @Override
  public void setSpeed(Double speed) {
  	this.speed = speed;
  }

  @Override
  public Long getIndex() {
  	return index;
  }

  @Override
  public void setIndex(Long index) {
  	this.index = index;
  }

  @Override
  public Integer getAltitude() {
  	return altitude;
  }

  @Override
  public void setAltitude(Integer altitude) {
  	this.altitude = altitude;
  }

  @Override
  public Integer getCourse() {
  	return course;
  }

  @Override
  public void setCourse(Integer course) {
  	this.course = course;
  }

  @Override
  public Long getVersion() {
  	return version;
  }

  @Override
  public Long getFloor() {
  	// A null floor reads as 0, the same value the constructor sets.
  	if (this.floor == null) return 0l;
  	return this.floor;
  }

  @Override
  public Boolean isPositionOutOfOrder() {
  	return positionOutOfOrder == null ? false : positionOutOfOrder;
  }
  
  @Override
  public void setPositionOutOfOrder(Boolean positionOutOfOrder) {
  	this.positionOutOfOrder = positionOutOfOrder;
  }

  @Override
  public void setFloor(Long floor) {
  	this.floor = floor;
  }

  public void setVersion(Long version) {
  	this.version = version;
  }

  @Override
  @Id
  @GeneratedValue
  public Long getId() {
  	return id;
  }

  @Override
  public Double getLongitude() {
  	return longitude;
  }

  @Override
  public Double getLatitude() {
  	return latitude;
  }

  @Override
  public Double getAccuracy() {
  	return accuracy;
  }

  @Column(length = 256)
  @Override
  public String getEvent() {
  	return this.event;
  }

  @Override
  public void setEvent(String event) {
  	// Trims to the first 256 characters to fit the 256-length column; for example a 300-character
  	// event keeps characters 0 to 255, and null is stored as null.
  	if (event != null && event.length() > 256) {
  		this.event = event.substring(0, 256);
  	}
  	else this.event = event;
  }

  @Override
  public Integer getObservationId() {
  	return this.observationId;
  }

  @Override
  public void setObservationId(Integer observationId) {
  	this.observationId = observationId;
  }

  public void setId(Long id) {
  	this.id = id;
  }

  @Override
  public void setLongitude(Double longitude) {
  	this.longitude = longitude;
  }

  @Override
  public void setLatitude(Double latitude) {
  	this.latitude = latitude;
  }

  @Override
  public void setAccuracy(Double accuracy) {
  	this.accuracy = accuracy;
  }

  @Override
  public Date getTimeStamp() {
  	return timeStamp;
  }

  @Override
  public void setTimeStamp(Date timeStamp) {
  	this.timeStamp = timeStamp;
  }

  @Override
  public Date getReceptionTimeStamp() {
  	return this.receptionTimeStamp;
  }

  @Override
  public void setReceptionTimeStamp(Date receptionTimeStamp) {
  	this.receptionTimeStamp = receptionTimeStamp;
  }

  @Override
  @ManyToOne(targetEntity = SensorDeviceImpl.class, fetch = FetchType.LAZY)
  public SensorDevice getSensorDevice() {
  	return sensorDevice;
  }

  public void setSensorDevice(SensorDevice sensorDevice) {
  	this.sensorDevice = sensorDevice;
  }

  @Override
  @ManyToOne(targetEntity = TagImpl.class, fetch = FetchType.LAZY)
  public Tag getTag() {
  	return tag;
  }

  public void setTag(Tag tag) {
  	this.tag = tag;
  }

  @Override
  public Boolean getValid() {
  	if (valid == null) return true;
  	return valid;
  }

  @Override
  public void setValid(Boolean valid) {
  	this.valid = valid;
  }

  @Column(length = 256)
  @Override
  public String getTextual() {
  	return textual;
  }

  @Override
  public void setTextual(String textual) {
  	// Same 256-character cut as setEvent, matching the column length.
  	if (textual != null && textual.length() > 256) {
  		this.textual = textual.substring(0, 256);
  	}
  	else this.textual = textual;
  }

  @Override
  @Column(length = 256)
  public String getAddress() {
  	return address;
  }

  @Override
  public void setAddress(String address) {
  	if (address != null && address.length() > 256) {
  		this.address = address.substring(0, 256);
  	}
  	else this.address = address;
  }

  @Override
	@Column(columnDefinition = "TEXT")
  public String getPropertiesString() {
  	return propertiesString;
  }

  @Override
  public void setPropertiesString(String propertiesString) {
  	this.propertiesString = propertiesString;
  }


  @Column(columnDefinition = "TEXT")
  @Override
  public String getPermanentPropertiesString() {
  	return permanentPropertiesString;
  }

  @Override
  public void setPermanentPropertiesString(String permanentPropertiesString) {
  	this.permanentPropertiesString = permanentPropertiesString;
  }

  @Deprecated
  @Column(columnDefinition = "TEXT")
  @Override
  public String getInsideZonesString() {
  	return this.insideZonesString;
  }

  @Deprecated
  @Override
  public void setInsideZonesString(String insideZonesString) {
  	this.insideZonesString = insideZonesString;
  }


  @Column(columnDefinition = "TEXT")
  @Override
  public String getInsideZonesFullString() {
  	return insideZonesFullString;
  }

  @Override
  public void setInsideZonesFullString(String insideZonesFullString) {
  	this.insideZonesFullString = insideZonesFullString;
  }

  @Transient
  @Deprecated
  @Override
  public List<String> getInsideZones() {
  	// Parses the stored zone id string through ListToStringUtil on every call; setInsideZones is
  	// the way to change it.
  	return ListToStringUtil.deserialize(getInsideZonesString());
  }

  @Transient
  @Deprecated
  @Override
  public void setInsideZones(List<String> list) {
  	// Keeps only the last five entries by removing from the front, and does so on the caller's
  	// list itself; for example ids [1,2,3,4,5,6,7] leave [3,4,5,6,7].
  	while (list != null && list.size() > 5) {
  		list.remove(0);
  	}
  	setInsideZonesString(ListToStringUtil.serialize(list));
  }

  @Column(columnDefinition = "TEXT")
	@Override
	public String getSourceString() {
		return sourceString;
	}

	@Override
	public void setSourceString(String sourceString) {
		this.sourceString = sourceString;
	}

	@Transient
	@Override
	public Map<String, String> getSource() {
		return MapToStringUtil.deserializeMapFromString(getSourceString());
	}

	@Override
	@Transient
	public void setSource(Map<String, String> source) {
		setSourceString(MapToStringUtil.serializeMapToString(source));
	}
	@Override
	@Transient
	public void setSource(String type, Long id, String resourceId, String name, String... additional) {
		// type is always put, even when null; id, resourceId and name are put only when non-null,
		// with id turned into its decimal string.
		Map<String, String> s = new HashMap<>();
		s.put("type", type);
		if (id != null) s.put("id", String.valueOf(id));
		if (resourceId != null) s.put("resourceId", resourceId);
		if (name != null) s.put("name", name);
		// additional is read as alternating key and value, so ("floor","2","room","A") adds
		// floor=2 and room=A; an odd-length array adds none of them, and a later pair overwrites
		// an earlier key.
		if (additional != null && additional.length % 2 == 0) {
			for (int n = 0; n < additional.length; n+=2) {
				s.put(additional[n], additional[n+1]);
			}
		}
		setSource(s);
	}

  @Override
  @Transient
  @Deprecated
  public List<Long> getInsideZonesAsLong() {
  	List<Long> res = new ArrayList<>();
  	List<String> list = ListToStringUtil.deserialize(getInsideZonesString());
  	// Each stored entry must parse as a long; otherwise Long.parseLong throws
  	// NumberFormatException.
  	for (String str : list) {
  		res.add(Long.parseLong(str));
  	}
  	return res;
  }

  @Transient
  @Override
  public Map<Long, Map<String, Object>> getInsideZonesFull() {
  	Map<Long, Map<String, Object>> d = new HashMap<>();

  	// The stored form is [map][map]...; removing every ']' and splitting on '[' yields one
  	// serialized map per zone plus an empty first piece, which the blank check below skips. For
  	// example "[a][b]" becomes "[a[b" and splits into "", "a", "b".
  	String [] items = (getInsideZonesFullString() != null ?
  			getInsideZonesFullString() : "").replace("]", "").split("\\[");

  	for (String s : items) {
  		if (!s.trim().isEmpty()) {
  			Map<String, String> zone = MapToStringUtil.deserializeMapFromString(s);
  			Map<String, Object> m = new HashMap<>();
  			Long id = null;
  			// Keys are matched ignoring case but stored as written; customer and id values are
  			// parsed to Long, so a non-numeric value throws, and all other values stay strings.
  			for (String k : zone.keySet()) {
  				if ("customer".equalsIgnoreCase(k)){
  					m.put(k, Long.parseLong(zone.get(k)));
  				} else if ("id".equalsIgnoreCase(k)){
  					id = Long.parseLong(zone.get(k));
  					m.put(k, id);
  				} else {
  					m.put(k, zone.get(k));
  				}
  			}
  			// A zone without an id is dropped, and zones sharing an id leave only the last one
  			// read.
  			if (id != null) d.put(id, m);
  		}
  	}

  	return d;
  }

  @Transient
  @Override
  public void setInsideZonesFull(Map<Long, Map<String, Object>> zones) {
    // zones must be non-null. Each zone becomes "[" + serialized map + "]", with null values left
    // out and every other value turned into a string with String.valueOf.
    StringBuilder s = new StringBuilder();
    List<String> ids = new ArrayList<String >();

    for (Map<String, Object> zone : zones.values()) {
      s.append("[");

      Map<String, String> m2 = new HashMap<>();

      for (String k : zone.keySet()) {
        if ("id".equalsIgnoreCase(k)) {
          ids.add(String.valueOf(zone.get(k)));
        }
        if (zone.get(k) != null) {
          m2.put(k, String.valueOf(zone.get(k)));
        }
      }

      s.append(MapToStringUtil.serializeMapToString(m2));
      s.append("]");
    }

    setInsideZonesFullString(s.toString());
    // Also rewrites the deprecated id list from the collected ids, which setInsideZones trims to
    // the last five in the iteration order of zones.values().
    setInsideZones(ids);
  }

  /**
   * updatable = false means JPA writes the carrier only on insert; later setCarrier calls on a
   * managed entity do not change the column.
   */
  @Column(updatable = false)
  @Enumerated(EnumType.STRING)
  @Override
  public Carrier getCarrier() {
  	return carrier == null ? Carrier.UNKNOWN : carrier;
  }

  @Override
  public void setCarrier(Carrier carrier) {
  	this.carrier = carrier;
  }

  @Override
  public Double getX() {
    return x;
  }
  @Override
  public void setX(Double x) {
    this.x = x;
  }

  @Override
  public Double getY() {
    return y;
  }
  @Override
  public void setY(Double y) {
    this.y = y;
  }

  @Override
  public Double getZ() {
    return z;
  }
  @Override
  public void setZ(Double z) {
    this.z = z;
  }

  @Override
  @ManyToOne(targetEntity = IndoorLocationImpl.class)
  public IndoorLocation getIndoorLocation() {
    return indoorLocation;
  }
  @Override
  public void setIndoorLocation(IndoorLocation indoorLocation) {
    this.indoorLocation = indoorLocation;
  }

  @Transient
  @Override
  public Map<String, String> getTransientProperties() {
  	Map<String, String> props = new HashMap<>();
  	// A null string yields an empty map.
  	if (propertiesString == null) return props;

  	// Entries are split on '#' and then on '=='; a piece that does not give exactly two parts is
  	// skipped, so "a==1#b==" yields only a=1, because split drops the trailing empty value.
  	String [] kvpairs = propertiesString.split("#");

  	for (String kv : kvpairs) {
  		String [] kvsplit = kv.split("==");
  		if (kvsplit.length == 2) {
  			props.put(kvsplit[0], kvsplit[1]);
  		}
  	}

  	return props;
  }

  @Override
  @Transient
  public void setTransientProperties(Map<String, String> props) {
  	// Resets first, so a null map leaves an empty string rather than the old properties.
  	propertiesString = "";
  	if (props == null) {
  		return;
  	}
  	boolean first = true;
  	for (Map.Entry<String, String> kv : props.entrySet()) {
  		String s = (first ? "" : "#") + kv.getKey() + "==" + kv.getValue();
  		// An entry is appended only while the total stays under 8192 characters; a too-long entry
  		// is skipped, yet later shorter entries can still fit. first flips only when something was
  		// appended, so the string never starts with '#'. Example: a=1 then b=2 gives "a==1#b==2".
  		if (propertiesString.length() + s.length() < 8192) {
  			propertiesString = propertiesString + s;
  			first = false;
  		}
  	}
  }

  @Transient
  @Override
  public Map<String, String> getPermanentProperties() {
  	return MapToStringUtil.deserializeMapFromString(getPermanentPropertiesString());
  }

  @Transient
  @Override
  public void setPermanentProperties(Map<String, String> props) {
  	// Passes 8192, the same bound setTransientProperties uses, to the serializer.
  	setPermanentPropertiesString(MapToStringUtil.serializeMapToString(props, 8192));
  }

  @Override
  @Transient
  public Map<String, String> getExtraProperties() {
  	// Permanent properties are added after transient ones, so on a shared key the permanent value
  	// wins: transient k=1 and permanent k=2 give k=2.
  	Map<String, String> props = getTransientProperties();

  	props.putAll(getPermanentProperties());
  	return props;
  }

  @Override
  @Transient
  public String getOriginalMessage() {
  	return originalMessage;
  }

  @Override
  public void setOriginalMessage(String originalMessage) {
  	this.originalMessage = originalMessage;
  }

  @Override
  @Transient
  public Position duplicate() {
  	// The copy is a fresh instance with no id, version, index, md5, device, tag or original
  	// message, since transfer does not copy them.
  	PositionImpl p = new PositionImpl();
  	transfer(p);
  	return p;
  }

  @Column(unique = true, name = "MD5")
  @Override
  public byte[] getMd5() {
  	return md5;
  }

  @Override
  public void setMd5(byte[] md5) {
  	this.md5 = md5;
  }

  @Transient
  @Override
  public boolean hasIndoorLocation() {
    return getIndoorLocation() != null;
  }

  @Transient
  @Override
  public boolean hasOutdoorPosition() {
    // Outdoor presence is read from validity alone, so a null valid counts as present via
    // getValid.
    return getValid();
  }

  @Override
	public Date getLocationTimeStamp() {
  	// Falls back to timeStamp when no separate location time was set.
  	return locationTimeStamp == null ? timeStamp : locationTimeStamp;
  }

  @Override
	public void setLocationTimeStamp(Date locationTimeStamp) {
  	this.locationTimeStamp = locationTimeStamp;
  }

  @Override
  @Transient
  public Position transfer(Position other) {
  	// Copies through getters, so the defaults for floor, validity, carrier and out-of-order, and
  	// the timeStamp fallback for location time, become explicit values on other.
  	other.setAccuracy(getAccuracy());
  	other.setFloor(getFloor());
  	other.setTransientProperties(getTransientProperties());
  	other.setPermanentProperties(getPermanentProperties());
  	// When other is a PositionImpl, setInsideZonesFull on the next line rebuilds the id list from
  	// the full zone map, replacing what this call wrote.
  	other.setInsideZones(getInsideZones());
  	other.setInsideZonesFull(getInsideZonesFull());
  	other.setLatitude(getLatitude());
  	other.setLongitude(getLongitude());
  	other.setSpeed(getSpeed());
  	other.setTimeStamp(getTimeStamp());
  	other.setReceptionTimeStamp(getReceptionTimeStamp());
  	other.setTextual(getTextual());
  	other.setCourse(getCourse());

  	other.setLocationTimeStamp(getLocationTimeStamp());

  	other.setAltitude(getAltitude());

  	other.setValid(getValid());
  	other.setAddress(getAddress());
  	other.setEvent(getEvent());
  	other.setObservationId(getObservationId());
  	other.setCarrier(getCarrier());
    other.setIndoorLocation(getIndoorLocation());
    // The source is copied as its raw string, skipping a parse and re-serialize through
    // MapToStringUtil.
    other.setSourceString(getSourceString());
    other.setX(getX());
    other.setY(getY());
    other.setZ(getZ());
    other.setPositionOutOfOrder(isPositionOutOfOrder());

  	return other;
  }

  @Override
  @Transient
  public Position transferPosition(Position other) {
  	// Copies location, zones, validity and indoor data only; transient and permanent properties,
  	// timeStamp, reception time, event, observation id and carrier on other stay as they were.
  	other.setAccuracy(getAccuracy());
  	other.setFloor(getFloor());
  	other.setLatitude(getLatitude());
  	other.setLongitude(getLongitude());
  	other.setInsideZones(getInsideZones());
  	other.setInsideZonesFull(getInsideZonesFull());
  	other.setSpeed(getSpeed());
  	other.setTextual(getTextual());
  	other.setCourse(getCourse());

  	other.setAltitude(getAltitude());
  	other.setLocationTimeStamp(getLocationTimeStamp());

  	other.setValid(getValid());
  	other.setAddress(getAddress());
    other.setIndoorLocation(getIndoorLocation());
    other.setSourceString(getSourceString());
    other.setX(getX());
    other.setY(getY());
    other.setZ(getZ());
    other.setPositionOutOfOrder(isPositionOutOfOrder());

  	return other;
  }
}
