/*
 * Records an event in an asset's history. execute loads the asset by id and does nothing more
 * unless the asset is tracked. For a tracked asset it collects the asset properties whose names
 * appear in the changed-names list and writes one asset history entry through the history database
 * service. If any properties matched, it also writes a property history entry for them. Source,
 * source info, event, property map and timestamp are handed through to the service unchanged.
 */
package no.fenreza.findit.cmd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.AssetProperty;
import no.fenreza.findit.services.ServiceFactory;

public class SaveToAssetHistoryCmd extends DataAccessCommand {
    private Long assetId;
    private List<String> namesOfChangedAssetProperties;
    private String source;
    private Map<String, String> sourceInfo;
    private Map<String, String> properties;
    private String event;
    private Date timestamp;

    public SaveToAssetHistoryCmd(String source, Map<String, String> sourceInfo, Set<?> assetProperties,
                                 String event, Date timestamp, Long assetId, Long customerId, List<String> namesOfChangedAssetProperties, Map<String, String> properties) {

        this.assetId = assetId;
        this.namesOfChangedAssetProperties = namesOfChangedAssetProperties;
        this.source = source;
        this.sourceInfo = sourceInfo;
        this.event = event;
        this.timestamp = timestamp;
        this.properties = properties;
    }

    public void execute() throws CommandException {

        AssetDAO assetDao = daoFactory.getAssetDAO();
        AssetImpl asset = assetDao.findById(assetId);

        if (asset.isTracked()) {
            // Collect the asset properties whose names are listed as changed
            List<AssetProperty> changedProperties = new ArrayList<AssetProperty>();
            for (AssetProperty ap : asset.getAssetProperties()) {
                // Matching is by exact name. With changed names "speed" and "temp", and an asset
                // holding only speed and fuel, just speed is collected.
                if (namesOfChangedAssetProperties.contains(ap.getName())) {
                    changedProperties.add(ap);
                }
            }

            // Add the event to the asset history
            ServiceFactory.createHistoryDatabaseService().addToAssetHistory(event , asset, asset.getLastValidPosition(), source, sourceInfo, changedProperties, properties, timestamp, null);

            // Add changed asset properties to the property history
            if (changedProperties.size() > 0) {
                // Property history is written only when at least one name matched. The current
                // time is passed alongside the caller's event timestamp.
                ServiceFactory.createHistoryDatabaseService().addPropertyHistory(asset, changedProperties, timestamp, new Date(), null);
            }
        }
    }
}
