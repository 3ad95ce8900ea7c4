/*
 * One observation reported back for a device command, with coordinates, speed, accuracy, text,
 * address and a property map. It is sharded by a hash of the device identifier string, not by the
 * numeric device id.
 */
package no.fenreza.cloud.protocol.edge;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import no.fenreza.cloud.protocol.ProtocolMessage;

public class DeviceCommandObservationMessage extends ProtocolMessage {

    public Long customerId;
    public String edgeCode;
    public Long deviceId;
    public String deviceIdentifier;
    public String deviceType;

    public Observation observation;

    @Override
    public Long getShardingKey() {
        return (long) deviceIdentifier.hashCode();
    }

    public static class Observation {
        public String observationId;
        public Boolean valid;
        public Double latitude;
        public Double longitude;
        public Double speed;
        public Double accuracy;
        public String textual;
        public String address;
        public Date observationTime;
        /**
         * Starts as an empty map, so properties can be added without a null check.
         */
        public Map<String,String> properties = new HashMap<>();
    }
}
