/*
 * Carries a single log text for an action. validate() runs the inherited checks and then refuses a
 * null or zero-length message.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class LogMsg extends ActionsMessage {

    public String message;

    public LogMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public LogMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        // Whitespace-only messages pass, since only isEmpty() is tested.
        if (message == null || message.isEmpty())
            throw new ValidationException("listName cannot be null or empty");
    }
}
