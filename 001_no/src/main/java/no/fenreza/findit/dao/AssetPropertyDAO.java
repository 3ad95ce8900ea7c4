package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetPropertyImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface AssetPropertyDAO extends GenericDAO<AssetPropertyImpl, Long> {

    Set<AssetPropertyImpl> findByAsset(Asset asset);

    /**
     * Same lookup as findByAsset, keyed by id, so no loaded Asset is needed.
     */
    Set<AssetPropertyImpl> findByAssetId(Long assetId);

    /**
     * Takes no asset, so the search is not limited to one asset.
     */
    Set<AssetPropertyImpl> findByIdentifier(String identifier);
    
    /**
     * Returns all devices encountered in asset property values 
     * 
     * @param assetId id of the asset to search for
     * @return all devices encountered in asset property values
     */
    Set<AssetPropertyImpl> findDevicePropertiesByAssetId(Long assetId);

}
