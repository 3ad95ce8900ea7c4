package no.fenreza.cloud.protocol.filterstore;

import no.fenreza.cloud.protocol.ProtocolMessage;
import no.fenreza.cloud.protocol.edge.DeviceCommandObservationMessage;

/**
 * Asks for an observation to be sent to the edge of the device with the given identifier (uuid).
 */
public class DeviceCommandObservationRequestMessage extends ProtocolMessage {

    public Long customerId;
    public String deviceIdentifier;
    public DeviceCommandObservationMessage.Observation observation;

    public DeviceCommandObservationRequestMessage() {}

    @Override
    public Long getShardingKey() {
        return (long) deviceIdentifier.hashCode();
    }
}
