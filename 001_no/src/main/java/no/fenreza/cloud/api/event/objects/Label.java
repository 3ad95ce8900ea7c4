/*
 * Asset label value that does not implement Data, so it cannot be the info of a DataContainer.
 */
package no.fenreza.cloud.api.event.objects;

import java.util.Date;

public class Label {
  public String code;
  public String value;
  public Double numericValue;
  public Date time;
  public String label;
}
