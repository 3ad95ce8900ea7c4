/*
 * Command sent toward a device through an edge. It carries the device's property maps, its last
 * and last valid positions, and the customer's remaining SMS counts. Messages are sharded by a
 * hash of the device id string.
 */
package no.fenreza.cloud.protocol.edge;

import java.util.Date;
import java.util.Map;

import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class DeviceCommandMessage extends ProtocolMessage {

    public static class Position {
        public boolean valid = false;
        /**
         * Coordinates default to zero with valid false, so readers check valid before using them.
         */
        public double latitude = 0, longitude = 0, accuracy = 0;
        public Date timestamp = null;
    }

    public String identifier;
    public String command;
    public Map<String, String> properties = null;
    public String edgeCode;
    public String deviceId;
    public String deviceType;
    public Map<String, String> devicePrimaryProperties = null;
    public Map<String, String> deviceAdditionalProperties = null;
    public Map<String, String> deviceCommandProperties = null;
    public Map<String, String> deviceAccumulatedProperties = null;
    public Position deviceLastPosition = null;
    public Position deviceLastValidPosition = null;
    /**
     * Each SMS allowance defaults to 100 when a sender leaves it unset.
     */
    public long customerSmsLeft = 100;
    public long customerSmsLeftLast24Hours = 100;
    public long customerSmsLeftLast30Days = 100;
    public long customerSmsLeftTotal = 100;
    public MinimalDomainObject customer = null;
    public MinimalDomainObject sensorDevice = null;

    @Override
    public Long getShardingKey() {
        // String.hashCode is widened to long, so the key can be negative, for example "a" gives
        // 97; deviceId must be non-null.
        return (long) deviceId.hashCode();
    }

}
