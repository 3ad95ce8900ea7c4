/*
 * Message that adds an asset to a named list, with an optional group, share level, timestamp and
 * two free-form string maps. validate() requires the inherited checks, an assetId and a non-empty
 * listName; every other field may be null.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class AssetListAddMsg extends ActionsMessage {

    public Long assetId;
    public String assetName;
    public Long assetGroupId;
    public String listName;
    public String shareLevel;
    public Map<String, String> ListAdditionalValues;
    public Long timestamp;
    public Map<String, String> extraProperties;

    public AssetListAddMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public AssetListAddMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (assetId == null) throw new ValidationException("assetId cannot be null");
        // A zero-length listName is rejected just like null, but a name of only spaces still
        // passes, because only isEmpty() is tested.
        if (listName == null || listName.isEmpty())
            throw new ValidationException("listName cannot be null or empty");
    }
}
