/*
 * Asset entity that adds to DomainObject its type, properties, the zones it is inside, labels by
 * key, the owning customer, its groups and an external id.
 */
package no.fenreza.cloud.api.event.objects;

import java.util.List;
import java.util.Map;

import no.fenreza.cloud.api.event.DomainObject;

public class Asset extends DomainObject {

  public AssetType type;
  public List<AssetProperty> properties;
  public List<Zone> insideZones;
  public Map<String, Label> labels;
  public Customer customer;
  public List<AssetGroup> groups;
  public String externalId;

}
