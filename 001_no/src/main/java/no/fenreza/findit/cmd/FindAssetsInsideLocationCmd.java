/*
 * Loads a location, fetches every asset owned by the location's owner, and keeps the assets that
 * are not marked deleted and whose atLocation result differs from the outside flag. Any failure,
 * including an unknown location id, is rethrown as one CommandException naming the location id.
 */
package no.fenreza.findit.cmd;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.dao.LocationDAO;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.LocationImpl;

/**
 * Locates multiple Assets based on Location
 */
public class FindAssetsInsideLocationCmd extends DataAccessCommand {

	private Long locationId;
	private boolean outside;
	private List<Asset> assets = new ArrayList<Asset>();

	public FindAssetsInsideLocationCmd(Long locationId) {
		super();
		this.locationId = locationId;
		this.outside = false;
	}

	/**
	 * Hvis outside er satt til true vil kommandoen returnere alle eiendeler som *ikke* er inne i loc
	 */
	public FindAssetsInsideLocationCmd(Long locationId, boolean outside) {
		super();
		this.locationId = locationId;
		this.outside = outside;
	}

	public List<Asset> getAssets(){
		return this.assets;
	}

	@Override
	public void execute() throws CommandException {
		LocationImpl l = null;
		try{
			AssetDAO assetDao = this.daoFactory.getAssetDAO();
			LocationDAO locationDao = this.daoFactory.getLocationDAO();
		l = locationDao.findById(locationId);
		if(l == null){
			throw new CommandException("no customer with id " + locationId);
		}
		List<Asset> tempAssets = new ArrayList<Asset>();
		this.assets = new ArrayList<Asset>();
		// The owner is cast to CustomerImpl, so only that customer's assets are ever considered.
		tempAssets.addAll(assetDao.findByOwner((CustomerImpl) l.getOwner()));
		for(Asset a:tempAssets){
			a.getName();//init
			// For example, with outside false an asset is kept when atLocation is true; with
			// outside true it is kept when atLocation is false.
			if(!a.isDeleted() && (l.atLocation(a) != outside)){
				this.assets.add(a);
			}
		}
		}catch (Exception e) {
				throw new CommandException("failed to find assets inside loc id= " + locationId);
        }
	}

}
