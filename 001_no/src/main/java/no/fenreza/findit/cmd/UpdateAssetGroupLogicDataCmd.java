/*
 * Replaces the stored variables of an asset group. execute loads the group by id and throws a
 * CommandException if the group is missing or owned by another customer. It then sets the
 * variables from the map and saves the group.
 */
package no.fenreza.findit.cmd;

import java.util.ArrayList;
import java.util.Map;

import no.fenreza.findit.dao.AssetGroupDAO;
import no.fenreza.findit.domain.AssetGroupImpl;
import no.fenreza.findit.domain.AssetVariable;
import no.fenreza.findit.domain.Customer;

public class UpdateAssetGroupLogicDataCmd extends DataAccessCommand {

    private Long assetGroupId;

    private Long customerId;

    private Map<String, AssetVariable> storedVariables;

    public UpdateAssetGroupLogicDataCmd(Long assetGroupId, Long customerId, Map<String, AssetVariable> storedVariables) {
        this.assetGroupId = assetGroupId;
        this.customerId = customerId;
        this.storedVariables = storedVariables;
    }

    public void execute() throws CommandException {

        AssetGroupDAO assetGroupDao = daoFactory.getAssetGroupDAO();

        AssetGroupImpl assetGroup = assetGroupDao.findById(assetGroupId);

        if (assetGroup == null) {
            throw new CommandException("AssetGroup [" + assetGroupId + "] does not exist");
        }
        
        Customer customer = assetGroup.getOwner();
        // Ownership is compared by id, so a customer id of 7 passes only when the group's owner
        // has id 7.
        if (!customer.getId().equals(customerId)) {
            throw new CommandException("Customer [" + customerId + "] is not owner of asset [" + assetGroupId + "]");
        }

        // Only the map's values are kept, copied into a new list. The keys are dropped, and the
        // list follows the map's iteration order.
        assetGroup.setStoredVariables(new ArrayList<AssetVariable>(storedVariables.values()));

        assetGroup = assetGroupDao.saveOrUpdate(assetGroup);
    }
}
