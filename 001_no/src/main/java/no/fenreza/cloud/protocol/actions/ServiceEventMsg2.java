/*
 * Typed form of the service event: event and level are enums instead of a String and a Long, so
 * only the listed constants can be set. validate() checks event, source and message for null in
 * that order, leaves level unchecked and does not call super.validate().
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

/**
 * Represents an internal service event that occurred in the system or subsystem
 *
 */
public class ServiceEventMsg2 extends ActionsMessage {

    /**
     * Declared from most to least severe; level is never validated, so null is allowed.
     */
    public enum LEVEL {CRITICAL, ERROR, WARNING, INFO}

    public enum EVENT {RULE_ENGINE_ERROR, MAIL_ERROR, SMS_ERROR, DB_ERROR}

    public EVENT event;
    public String message;
    public String source;
    public LEVEL level;


    @SuppressWarnings("unused")
    public ServiceEventMsg2() {
    }

    @SuppressWarnings("unused")
    public ServiceEventMsg2(Long customerId) {
        super(customerId);
    }

    @Override
    public void validate() throws ValidationException {
        if (event == null) throw new ValidationException("Missing event name");
        if (source == null) throw new ValidationException("Missing source of the event");
        if (message == null) throw new ValidationException("Missing message description of the event");
    }

}
