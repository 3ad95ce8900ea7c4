/*
 * Names an asset and the list it should be removed from. validate() applies the inherited checks,
 * then requires assetId and a non-empty listName; assetName and the extra values map are optional
 * and are not checked.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class AssetListRemoveMsg extends ActionsMessage {

    public Long assetId;
    public String assetName;
    public String listName;
    public Map<String, String> ListAdditionalValues;

    public AssetListRemoveMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public AssetListRemoveMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (assetId == null) throw new ValidationException("assetId cannot be null");
        if (listName == null || listName.isEmpty())
            throw new ValidationException("listName cannot be null or empty");
    }
}
