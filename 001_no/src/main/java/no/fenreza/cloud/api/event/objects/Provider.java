/*
 * Provider entity whose single constructor takes an id, so it has no no-argument constructor.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class Provider extends DomainObject {
  public Provider(Long id) {
    this.id = id;
  }
}
