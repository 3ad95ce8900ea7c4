/*
 * Sends a named event with a message text to a receiver. validate() runs the inherited checks and
 * then requires all three strings to be non-null and non-empty, testing event, message and
 * receiver in that order and throwing on the first that fails.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class SendEventMsg extends ActionsMessage {

    public String event;
    public String message;
    public String receiver;

    @SuppressWarnings("unused")
    public SendEventMsg() {
    }

    @SuppressWarnings("unused")
    public SendEventMsg(Long customerId) {
        super(customerId);
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (event == null || event.isEmpty()) throw new ValidationException("event cannot be null or empty");
        if (message == null || message.isEmpty()) throw new ValidationException("message cannot be null or empty");
        if (receiver == null || receiver.isEmpty()) throw new ValidationException("receiver cannot be null or empty");
    }
}
