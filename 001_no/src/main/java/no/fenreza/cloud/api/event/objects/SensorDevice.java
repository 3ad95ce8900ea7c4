/*
 * Sensor device entity, stored under both the sensorDevice and device keys.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class SensorDevice extends DomainObject {
  public String type = null;
  public String uuid = null;
}
