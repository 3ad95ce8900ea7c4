/*
 * Defines the contract for one location report linked to a sensor device and a tag: outdoor
 * coordinates, indoor x/y/z with an optional indoor location, timestamps, zone membership and
 * free-form properties. Several values come as a raw string paired with a parsed view (properties,
 * permanent properties, inside zones, source), so setting the structured form rewrites the stored
 * string. duplicate, transfer and transferPosition copy values between instances; PositionImpl is
 * the shown implementation.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface Position {
  Long getId();

  Long getIndex();

  Double getLongitude();

  Double getLatitude();

  Long getFloor();

  void setFloor(Long floor);

  Double getAccuracy();
  
  Double getSpeed();

  Long getVersion();

  void setLongitude(Double longitude);

  void setLatitude(Double latitude);

  void setAccuracy(Double accuracy);
  
  void setSpeed(Double speed);

  Date getTimeStamp();

  void setTimeStamp(Date timeStamp);

  Date getLocationTimeStamp();

  void setLocationTimeStamp(Date locationTimeStamp);
  
  Boolean isPositionOutOfOrder();

  void setPositionOutOfOrder(Boolean positionOutOfOrder);
  
  void setIndex(Long index);

  SensorDevice getSensorDevice();

  Boolean getValid();

  void setValid(Boolean valid);

  String getPropertiesString();

  void setPropertiesString(String propertiesString);

  Map<String, String> getExtraProperties();

  /**
   * In PositionImpl, duplicate builds a new instance and fills it through transfer, so anything
   * transfer skips (id, version, index, md5, device, tag, original message) stays unset on the
   * copy.
   */
  Position duplicate();

  Position transfer(Position other);

  String getTextual();

  void setTextual(String textual);

  void setAddress(String address);

  String getAddress();

  String getEvent();

  void setEvent(String event);

  Integer getObservationId();

  void setObservationId(Integer observationId);

  /**
   * Copies a narrower set than transfer: location, zones, indoor coordinates and validity, but not
   * timestamps other than the location time, and no properties, event, observation id or carrier.
   */
  Position transferPosition(Position other);

  String getInsideZonesString();

  void setInsideZonesString(String insideZonesString);

  String getInsideZonesFullString();

  void setInsideZonesFullString(String insideZonesFullString);

  List<String> getInsideZones();
  List<Long> getInsideZonesAsLong();

  void setInsideZones(List<String> list);

  Tag getTag();

  String getOriginalMessage();

  void setOriginalMessage(String originalMessage);

  void setCarrier(Carrier carrier);

  Carrier getCarrier();

  byte[] getMd5();

	void setMd5(byte[] md5);

	Integer getAltitude();

	void setAltitude(Integer altitude);

	Integer getCourse();

	void setCourse(Integer course);

	Map<String, String> getTransientProperties();

	void setTransientProperties(Map<String, String> props);

	Map<String, String> getPermanentProperties();

	void setPermanentProperties(Map<String, String> props);

	String getPermanentPropertiesString();

	void setPermanentPropertiesString(String permanentPropertiesString);
	
	Date getReceptionTimeStamp();
	
	void setReceptionTimeStamp(Date receptionTimeStamp);
	
	Map<Long, Map<String, Object>> getInsideZonesFull();
	  void setInsideZonesFull(Map<Long, Map<String, Object>> zones);

	IndoorLocation getIndoorLocation();

  void setIndoorLocation(IndoorLocation indoorLocation);
  
  void setZ(Double z);
  Double getZ();
  void setY(Double y);
  Double getY();
  void setX(Double x);
  Double getX();

  boolean hasIndoorLocation();
  boolean hasOutdoorPosition();

  String getSourceString();

  void setSourceString(String sourceString);
  Map<String, String> getSource();

  void setSource(Map<String, String> source);

  /**
   * additional is read as key/value pairs; in PositionImpl an odd count drops all of them.
   */
  void setSource(String type, Long id, String resourceId, String name, String... additional);

}
