/*
 * Delivery report for one SMS, saying whether it reached the number and when.
 */
package no.fenreza.cloud.protocol.edge;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import no.fenreza.cloud.protocol.ProtocolMessage;

public class SmsDeliveryReportMessage extends ProtocolMessage {

    public String identifier;
    public String deviceIdentifier;
    public String msisdn;
    public boolean success;
    public Date deliveredAt;
    /**
     * Empty by default, so readers can look up keys without a null check.
     */
    public Map<String, String> properties = new HashMap<>();

    public SmsDeliveryReportMessage() {}

    @Override
    public String toString() {
        // The text leaves out deliveredAt; properties print through the map's own toString.
        return "SmsDeliveryReport{" +
                "identifier=" + identifier +
                ", deviceIdentifier=" + deviceIdentifier +
                ", msisdn=" + msisdn +
                ", success=" + success +
                ", properties=" + properties +
                '}';
    }
}
