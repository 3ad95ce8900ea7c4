/*
 * Rule entity that adds a state string to DomainObject.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class Rule extends DomainObject {
  public String state;
}
