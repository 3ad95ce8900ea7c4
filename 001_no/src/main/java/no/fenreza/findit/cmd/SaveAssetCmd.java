/*
 * Saves changes to an asset that already exists. The constructor accepts only an AssetImpl that
 * has a non-empty name and an id. execute saves it through the asset DAO, flushes, and then
 * reloads it by owner and name, so getAsset returns the stored copy.
 */
package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.CustomerImpl;

public class SaveAssetCmd extends DataAccessCommand {
    private AssetImpl asset;

    public SaveAssetCmd(Asset asset) throws CommandException {
        if(!(asset instanceof AssetImpl)) throw new IllegalArgumentException("cannot persist class " + asset.getClass());

        if(asset.getName() == null || asset.getName().length() == 0)
            throw new IllegalArgumentException("asset must have a name");

        if(asset.getId() == null)
            throw new CommandException("Use CreateAssetCmd to create and save a new asset");

        this.asset = (AssetImpl) asset;
    }

    public Asset getAsset() {
        return asset;
    }

    public void execute() throws CommandException {
        AssetDAO dao = daoFactory.getAssetDAO();

        String name = this.asset.getName();
        CustomerImpl owner = (CustomerImpl)this.asset.getOwner();
        this.asset = dao.saveOrUpdate(this.asset);
        dao.flush();
        // Owner and name are read before the save, so the lookup uses the values the caller
        // supplied.
        this.asset = dao.findByOwnerAndName(owner, name);
    }
}
