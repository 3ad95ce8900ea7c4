/*
 * Subscription entity that adds a subscriptionId string to DomainObject.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class Subscription extends DomainObject {
  public String subscriptionId;
}
