/*
 * Command request aimed at one asset of the customer.
 */
package no.fenreza.cloud.protocol.filterstore;

import no.fenreza.cloud.protocol.MinimalDomainObject;

public class DeviceCommandToAssetRequestMessage extends AbstractDeviceCommandRequestMessage {

    public MinimalDomainObject asset;

}
