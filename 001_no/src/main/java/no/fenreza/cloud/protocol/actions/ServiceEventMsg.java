/*
 * Reports an internal service event with a free-text event name, message, source and numeric
 * level. validate() only tests event, source and message for null, in that order, and does not
 * call super.validate(); empty strings and a null level pass.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

/**
 * Represents an internal service event that occurred in the system or subsystem
 *
 */
public class ServiceEventMsg extends ActionsMessage {


    public String event;
    public String message;
    public String source;
    public Long level;


    @SuppressWarnings("unused")
    public ServiceEventMsg() {
    }

    @SuppressWarnings("unused")
    public ServiceEventMsg(Long customerId) {
        super(customerId);
    }

    @Override
    public void validate() throws ValidationException {
        if (event == null) throw new ValidationException("Missing event name");
        if (source == null) throw new ValidationException("Missing source of the event");
        if (message == null) throw new ValidationException("Missing message description of the event");
    }

}
