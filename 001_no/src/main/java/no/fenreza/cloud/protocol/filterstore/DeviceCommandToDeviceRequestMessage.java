/*
 * Command request aimed at one sensor device; each instance gets a fresh random UUID as its
 * resource id.
 */
package no.fenreza.cloud.protocol.filterstore;

import java.util.UUID;

import no.fenreza.cloud.protocol.MinimalDomainObject;

public class DeviceCommandToDeviceRequestMessage extends AbstractDeviceCommandRequestMessage {

    public MinimalDomainObject sensorDevice;
    public String resourceId = UUID.randomUUID().toString();

}
