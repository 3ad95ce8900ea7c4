/*
 * Tag entity that adds no fields to DomainObject's id, resourceId and name.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class Tag extends DomainObject {

}
