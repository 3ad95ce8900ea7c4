/*
 * DomainObject subtype; the adapter's "alarm" key reads into DomainObject, not this class.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class Alarm extends DomainObject {
  public Alarm() {
  }

  public Alarm(Long id) {
    this.id = id;
  }
}
