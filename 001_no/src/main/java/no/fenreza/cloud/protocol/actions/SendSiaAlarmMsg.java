/*
 * Carries a SIA alarm for an asset, with a zone, two long time values and a fallback mail address.
 * validate() runs the inherited checks and then requires assetId, a non-empty siaId and a
 * non-empty siaAlarm.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class SendSiaAlarmMsg extends ActionsMessage {

    public String siaId;
    public String siaAlarm;
    public String siaZone;
    /**
     * Primitive long, so these default to 0 rather than null, and validate() does not check them.
     */
    public long siaDate;
    public long siaSent;
    public String fallbackMail;


    public Long assetId;

    @SuppressWarnings("unused")
    public SendSiaAlarmMsg() {
    }


    @SuppressWarnings("unused")
    public SendSiaAlarmMsg(Long customerId) {
        super(customerId);
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (assetId == null) throw new ValidationException("assetId cannot be null or empty");
        if (siaId == null || siaId.isEmpty()) throw new ValidationException("siaId cannot be null or empty");
        if (siaAlarm == null || siaAlarm.isEmpty()) throw new ValidationException("siaAlarm cannot be null or empty");
    }
}
