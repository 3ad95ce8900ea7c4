/*
 * Result of handling a DeviceCommandMessage. The from factories wrap the command and a found flag,
 * then handlers fill the three property maps and count the SMS and e-mails sent. The shard key
 * comes from the command's customer. Fields start optimistic, with success and found true and both
 * counts zero.
 */
package no.fenreza.cloud.protocol.filterstore;

import java.util.HashMap;
import java.util.Map;

import no.fenreza.cloud.protocol.ProtocolMessage;
import no.fenreza.cloud.protocol.edge.DeviceCommandMessage;

public class DeviceCommandResponseMessage extends ProtocolMessage {

    public DeviceCommandMessage command = null;
    public boolean success = true;
    public boolean found = true;
    public int smsSent = 0;
    public int emailSent = 0;
    public String ackCode = null;
    public String errorCode = null;
    public String errorData = null;
    public boolean ackable = false;
    public String deliveryAckCode = null;
    public boolean deliveryAckable = false;
    public Map<String, String> responseProperties = new HashMap<>();
    public Map<String, String> commandProperties = new HashMap<>();
    public Map<String, String> additionalProperties = new HashMap<>();

    public DeviceCommandResponseMessage() {}

    public static DeviceCommandResponseMessage from(DeviceCommandMessage cmd) {
        // Defaults found to true.
        return from(cmd, true);
    }

    public static DeviceCommandResponseMessage from(DeviceCommandMessage cmd, boolean found) {
        DeviceCommandResponseMessage response = new DeviceCommandResponseMessage();
        response.command = cmd;
        response.found = found;
        return response;
    }

    @Override
    public Long getShardingKey() {
        // Needs a non-null command that has a non-null customer; a response built with the
        // no-argument constructor alone has command null.
        return command.customer.getId();
    }

    /**
     * Writes into the preinitialised map; a repeated key replaces the earlier value.
     */
    public void putCommandProperty(String key, String value) {
        this.commandProperties.put(key, value);
    }

    public void putAdditionalProperty(String key, String value) {
        this.additionalProperties.put(key, value);
    }

    public void putResponseProperty(String key, String value) {
        this.responseProperties.put(key, value);
    }

    public void addSms() {
        this.smsSent++;
    }

    /**
     * Adds a batch count; for example addSms() then addSms(3) leaves smsSent at 4.
     */
    public void addSms(int number) {
        this.smsSent += number;
    }

    public void addEmail() {
        this.emailSent++;
    }

}
