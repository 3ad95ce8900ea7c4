/*
 * Lists command states, each tied to a lowercase string returned by getValue. The constant name
 * and its string can differ, e.g. NEGATIVE_ACK maps to "nack".
 */
package no.fenreza.findit.common.command;

import java.io.Serializable;

public enum CommandStatus implements Serializable {
    PENDING_EDGE("pending_edge"), UNACKABLE("unackable"), PENDING_ACK("pending_ack"), NEGATIVE_ACK("nack"), ACKED(
            "acked");

    private String value;

    CommandStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
