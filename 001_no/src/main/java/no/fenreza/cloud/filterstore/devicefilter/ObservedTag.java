/*
 * Mutable holder for the values of one seen tag. Every field starts null except extra, which
 * starts as an empty map, and each setter simply replaces its field. The getters hand back the
 * stored objects, so getExtra returns the live map that callers fill in place.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A tag, beacon or location seen in one observation, built by DeviceFilter.findObservedProperties
 * from the "tag.*" (or other prefix) values. Values the observation did not carry stay null;
 * values without a field of their own go into extra.
 */
public class ObservedTag {

	private String id;
	/**
	 * Boxed types let a reading the observation did not carry stay null rather than read as zero.
	 */
	private Double rssi;
	private Integer battery;
	private String type;
	private Date time;
	private Double latitude;
	private Double longitude;
	private Double altitude;
	private Double voltage;
	/**
	 * Plain coordinates kept apart from latitude, longitude and altitude; each of the six is set
	 * independently and none is derived from another.
	 */
	private Double x;
	private Double y;
	private Double z;
	/**
	 * Created with the object and never replaced, since no setter exists; callers add entries
	 * through getExtra.
	 */
	private Map<String, Object> extra = new HashMap<String, Object>();

	public ObservedTag() {
	}

	public ObservedTag(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getRssi() {
		return rssi;
	}

	public void setRssi(Double rssi) {
		this.rssi = rssi;
	}

	public Integer getBattery() {
		return battery;
	}

	public void setBattery(Integer battery) {
		this.battery = battery;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getAltitude() {
		return altitude;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public void setVoltage(Double voltage) {
		this.voltage = voltage;
	}

	public Double getX() {
		return x;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}

	public Double getZ() {
		return z;
	}

	public void setZ(Double z) {
		this.z = z;
	}

	/**
	 * Returns the same map on each call, so a put on the result changes this tag.
	 */
	public Map<String, Object> getExtra() {
		return extra;
	}

}
