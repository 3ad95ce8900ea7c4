/*
 * Incoming SMS with sender, recipient, text and mnc, sharded by a hash of the sender string so
 * messages from one sender share a shard.
 */
package no.fenreza.cloud.protocol.edge;

import no.fenreza.cloud.protocol.ProtocolMessage;

public class SmsReceivedMessage extends ProtocolMessage {

    public String from;
    public String to;
    public String message;
    public String mnc;

    public SmsReceivedMessage() {}

    @Override
    public String toString() {
        return "SmsReceived{" +
                "from=" + from +
                ", to=" + to +
                ", message=" + message +
                ", mnc=" + mnc +
                '}';
    }

    @Override
    public Long getShardingKey() {
        // Requires from to be non-null; the widened hash can be negative.
        return (long) from.hashCode();
    }
}
