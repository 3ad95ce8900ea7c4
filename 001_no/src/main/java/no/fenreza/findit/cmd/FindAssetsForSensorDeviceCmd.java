/*
 * Asks the asset DAO for the assets positioned by one position provider and exposes the resulting
 * set through getAssets. The set stays null until execute succeeds. Any failure is rethrown as a
 * CommandException whose message includes the provider's string form.
 */
package no.fenreza.findit.cmd;

import java.util.Set;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.PositionProvider;

/**
 * Locates the Assets positioned by a given sensor device
 *
 */
public class FindAssetsForSensorDeviceCmd extends DataAccessCommand {

    private PositionProvider sensorDevice;
    private Set<AssetImpl> assets = null;

    /**
     *
     * @param sensorDevice the device positioning the assets
     */
    public FindAssetsForSensorDeviceCmd(PositionProvider sensorDevice) {
        super();
        this.sensorDevice = sensorDevice;
    }

    public Set<AssetImpl> getAssets(){
      return this.assets;
    }

    @Override
    public void execute() throws CommandException {
      try{
        AssetDAO assetDao = this.daoFactory.getAssetDAO();
        assets = assetDao.findByDevice(sensorDevice);
      }catch (Exception e){
        throw new CommandException("failed to find assets for sesnor device with id= " + sensorDevice);
      }

    }

}
