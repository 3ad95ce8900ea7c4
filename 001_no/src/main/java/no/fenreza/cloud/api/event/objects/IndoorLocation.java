/*
 * Indoor location entity that adds a type, a locationId and a path to DomainObject.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class IndoorLocation extends DomainObject {

  public String type = null;
  public String locationId;
  public String path;
}
