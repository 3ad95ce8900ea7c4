/*
 * Observation value that keeps its type, valueType, unit and value all as strings.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.Data;

public class ObservationDataValue implements Data {
  public String type;
  public String valueType;
  public String unit;
  public String value;
}
