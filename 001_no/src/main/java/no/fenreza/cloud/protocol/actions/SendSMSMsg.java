/*
 * Describes an SMS to a mobile number tied to an asset or a device, with an optional zone.
 * validate() runs the inherited checks, then requires at least one of assetId and deviceId,
 * followed by a non-empty mobile and a non-empty message.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class SendSMSMsg extends ActionsMessage {

    public String mobile;
    public String message;
    public Long assetId;
    public Long deviceId;
    public Long zoneId;

    @SuppressWarnings("unused")
    public SendSMSMsg() {
    }

    public SendSMSMsg(Long customerId) {
        super(customerId);
    }

    /**
     * Unlike the mail message's text, this one includes deviceId and zoneId and prints the ids
     * without quotes.
     */
    @Override
    public String toString() {
        return "SendSMSMsg{" +
                "mobile='" + mobile + '\'' +
                ", message='" + message + '\'' +
                ", assetId=" + assetId +
                ", deviceId=" + deviceId +
                ", zoneId=" + zoneId +
                '}';
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        // Either id suffices: assetId=null with deviceId=3 passes this check, while zoneId alone
        // does not.
        if (assetId == null && deviceId == null)
            throw new ValidationException("assetId or deviceId must be non-null");
        if (mobile == null || mobile.isEmpty()) throw new ValidationException("mobile cannot be null or empty");
        if (message == null || message.isEmpty()) throw new ValidationException("mobile cannot be null or empty");
    }
}
