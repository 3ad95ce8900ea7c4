/*
 * Message that switches an asset between tracking and history mode. validate() runs the inherited
 * ActionsMessage checks first, then rejects a missing assetId.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

/**
 * Set the asset in history mode, tracking mode = false
 */
public class AssetHistoryModeMsg extends ActionsMessage {

    public Long assetId;
    /**
     * validate() does not reject null here, so a missing value is passed on to whatever reads it;
     * per the class doc, false means history mode.
     */
    public Boolean tracking;

    public AssetHistoryModeMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public AssetHistoryModeMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (assetId == null) throw new ValidationException("assetId cannot be null");
    }
}
