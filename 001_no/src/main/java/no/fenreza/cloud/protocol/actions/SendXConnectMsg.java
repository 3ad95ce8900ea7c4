/*
 * Carries an observation map for an xConnectInstance, tied to an asset and optionally a zone.
 * validate() runs the inherited checks and requires assetId and a non-empty xConnectInstance;
 * event, observation and deviceId are not checked.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class SendXConnectMsg extends ActionsMessage {

    /**
     * A String here, unlike the Long device ids in the other action messages.
     */
    public String deviceId;
    public String xConnectInstance;
    public String xConnectEvent;
    public Map<String, String> observation;
    public Long assetId;
    public Long zoneId;

    @SuppressWarnings("unused")
    public SendXConnectMsg() {
    }

    @SuppressWarnings("unused")
    public SendXConnectMsg(Long customerId) {
        super(customerId);
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (assetId == null) throw new ValidationException("assetId cannot be null or empty");
        if (xConnectInstance == null || xConnectInstance.isEmpty())
            throw new ValidationException("receiver cannot be null or empty");
    }
}
