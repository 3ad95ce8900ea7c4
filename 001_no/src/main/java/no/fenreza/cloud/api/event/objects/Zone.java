/*
 * Zone entity, listed in Asset.insideZones and in Position.insideZones.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class Zone extends DomainObject {

}
