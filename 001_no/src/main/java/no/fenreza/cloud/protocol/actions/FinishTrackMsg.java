/*
 * Marks the end of an asset's track at a given timestamp. validate() requires the inherited checks
 * and a non-null assetId, while a null timestamp is accepted.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class FinishTrackMsg extends ActionsMessage {

    public Long timestamp;
    public Long assetId;

    public FinishTrackMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public FinishTrackMsg() {
    }


    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (assetId == null) throw new ValidationException("assetId cannot be null");
    }
}
