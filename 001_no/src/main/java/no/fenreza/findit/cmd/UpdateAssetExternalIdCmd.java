/*
 * Sets an external id on the assets tied to a position-providing device through one DAO update,
 * and keeps the count the DAO returns.
 */
package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.domain.PositionProvider;

public class UpdateAssetExternalIdCmd extends DataAccessCommand {
    private PositionProvider device;
    private String externalId;
    
    /**
     * Stays 0 until execute has run, so read it only afterwards.
     */
    private int affectedCount = 0;
    public UpdateAssetExternalIdCmd(PositionProvider device, String externalId) {
        this.device = device;
        this.externalId = externalId;
    }
    public void execute() throws CommandException {
        AssetDAO assetDao = daoFactory.getAssetDAO();
        affectedCount = assetDao.updateExternalId(device, externalId);        
    }
    
    public int getAffectedCount() {
        return affectedCount;
    }
}
