/*
 * Location fix carrying its capture, reception and location timestamps, latitude and longitude,
 * floor, accuracy, speed, altitude and course, along with validity flags, textual address,
 * reporting device, containing zones, string maps, and an optional indoor coordinate and location.
 * All fields are boxed or references, so each one may be absent.
 */
package no.fenreza.cloud.api.event.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.Map;

import no.fenreza.cloud.api.event.Data;

public class Position implements Data {
  public Date timestamp;
  public Date receptionTimestamp;
  public Date locationTimestamp;
  public Double latitude;
  public Double longitude;
  public Long floor;
  public Double accuracy;
  public Double speed;
  public Integer altitude;
  public Integer course;

  public Boolean positionOutOfOrder;
  public Boolean valid;

  public String address;
  public String textual;
  public SensorDevice device;
  public List<Zone> insideZones;
  public Map<String, String> properties;
  public Map<String, String> source;

  /**
   * Package-private, and Gson writes and reads it under the JSON key "_events".
   */
  @SerializedName("_events")
  String events;

  public IndoorPositionCoordinate coordinate;
  public IndoorLocation location;
}
