/*
 * Customer entity; EventMessage uses its id as the sharding key.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class Customer extends DomainObject {
  public Customer() {
  }

  public Customer(Long id) {
    this.id = id;
  }
}
