/*
 * Loads one asset by id and fails when none exists; the id must be non-null at construction.
 * Reading the name inside execute touches the loaded asset before the command returns.
 */
package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.domain.Asset;

/**
 * Locates a specific Asset ({@link Asset}) by id
 *
 */
public class FindAssetsCmd extends DataAccessCommand {

    private Long assetId = null;
    private Asset asset = null;

    /**
     *
     * @param assetId mandatory
     */
    public FindAssetsCmd(Long assetId) {
        super();
        if (assetId == null) {
            throw new IllegalArgumentException("id cannot be null");
        }
        this.assetId = assetId;
    }

    public Asset getAsset(){
      return this.asset;
    }
 
    @Override
    public void execute() throws CommandException {
      try{
        AssetDAO assetDao = this.daoFactory.getAssetDAO();
      this.asset = assetDao.findById(assetId);
      
      if(this.asset == null){
        // This not-found exception is caught below and rethrown with the generic failure message,
        // so callers see the same message for both cases.
        throw new CommandException("Asset with id " + assetId + " not found");
      }
      
      asset.getName();
    
      }catch (Exception e){
        throw new CommandException("failed to find asset with id= " + assetId);
      }

    }

}
