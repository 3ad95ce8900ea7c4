/*
 * Describes an e-mail to send, optionally tied to an asset, device or zone. validate() runs the
 * inherited checks and requires a non-empty receiver and subject; sender, message and the ids may
 * be null.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class SendMailMsg extends ActionsMessage {

    public String receiver;   // Destination
    public String sender;     // From
    public String subject;
    public String message;
    public Long assetId;
    public Long deviceId;
    public Long zoneId;

    @SuppressWarnings("unused")
    public SendMailMsg() {
    }

    public SendMailMsg(Long customerId) {
        super(customerId);
    }

    /**
     * The text lists receiver, sender, subject, message and assetId only; deviceId and zoneId are
     * left out.
     */
    @Override
    public String toString() {
        return "SendMailMsg{" +
                "receiver='" + receiver + '\'' +
                ", sender='" + sender + '\'' +
                ", subject='" + subject + '\'' +
                ", message='" + message + '\'' +
                ", assetId='" + assetId + '\'' +
                '}';
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        // The offending value goes into the exception text, so a null receiver yields "receiver:
        // null" and an empty one yields "receiver: " with nothing after it.
        if (receiver == null || receiver.isEmpty()) throw new ValidationException("receiver: " + receiver);
        if (subject == null || subject.isEmpty()) throw new ValidationException("subject: " + subject);
    }
}
