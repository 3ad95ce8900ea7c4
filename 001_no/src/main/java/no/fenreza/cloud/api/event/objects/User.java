/*
 * User entity that adds a username to DomainObject's id, resourceId and name.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class User extends DomainObject {

  public String username;

}
