/*
 * Asks for a command to be sent to an asset, with an optional property identifier and an untyped
 * property map. validate() applies the inherited checks, then requires assetId and a non-empty
 * edgeCommand.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class SendCommandMsg extends ActionsMessage {

    public Long assetId;
    public String edgeCommand;
    public String assetTypePropertyIdentifier;

    /**
     * Keys and values are plain Object, so any type may be stored; validate() never checks this
     * map.
     */
    public Map<Object, Object> edgeProperties;

    public SendCommandMsg(Long customerId) {
        super(customerId);
    }

    public SendCommandMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (assetId == null) throw new ValidationException("assetId cannot be null");
        if (edgeCommand == null || edgeCommand.isEmpty())
            throw new ValidationException("command cannot be null or empty");
    }
}
