/*
 * Asset type entity, stored under the adapter's "type" key and referenced by Asset.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class AssetType extends DomainObject {

}
