/*
 * Named group of assets, stored under the adapter keys group and assetGroup.
 */
package no.fenreza.cloud.api.event.objects;

import no.fenreza.cloud.api.event.DomainObject;

public class AssetGroup extends DomainObject {

}
