/*
 * Command message for an asset with a command string and a String-to-String property map.
 * validate() runs the inherited checks, then rejects a null assetId and a null or empty command.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class SendEdgeCommandMsg extends ActionsMessage {

    public Long assetId;
    public String command;
    public String assetTypePropertyIdentifier;

    /**
     * Optional: validate() does not check it, so null is accepted.
     */
    public Map<String, String> edgeProperties;


    @SuppressWarnings("unused")
    public SendEdgeCommandMsg() {
    }


    @SuppressWarnings("unused")
    public SendEdgeCommandMsg(Long customerId) {
        super(customerId);
    }

    @Override
    public void validate() throws ValidationException {

        super.validate();

        if (assetId == null) throw new ValidationException("assetId cannot be null");
        if (command == null || command.isEmpty()) throw new ValidationException("command cannot be null or empty");
    }
}
