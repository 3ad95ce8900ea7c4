package no.fenreza.findit.common.command;

import java.io.Serializable;

public enum DeliveryStatus implements Serializable {
    /**
     * Delivery of a command to the device, beside its CommandStatus. getValue gives the lowercase
     * string; NEGATIVE_ACK maps to "nack", not its name.
     */
    UNACKABLE("unackable"), PENDING_ACK("pending_ack"), NEGATIVE_ACK("nack"), ACKED("acked");

    private String value;

    DeliveryStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
