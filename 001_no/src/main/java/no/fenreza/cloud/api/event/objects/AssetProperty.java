/*
 * Single asset property holding its value as a string, with valueType, unit, default, last update
 * time and boxed hidden and locked flags that may be null.
 */
package no.fenreza.cloud.api.event.objects;

import java.util.Date;

import no.fenreza.cloud.api.event.Data;

public class AssetProperty implements Data {
  public String name;
  public String value;
  public String valueType;
  public String unit;
  public Date lastUpdated;
  public String observationType;
  public String typePropertyIdentifier;
  public String propertyTypeIdentifier;
  public String code;
  public String defaultValue;
  public Boolean hidden;
  public Boolean locked;
}
