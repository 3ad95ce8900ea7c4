/*
 * Asset command request narrowed to one type property by identifier.
 */
package no.fenreza.cloud.protocol.filterstore;

public class DeviceCommandToTypePropertyRequestMessage extends DeviceCommandToAssetRequestMessage {

    public String typePropertyIdentifier;

}
