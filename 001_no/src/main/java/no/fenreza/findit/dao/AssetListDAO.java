/*
 * Declares operations on named asset lists owned by a customer: finding lists, clearing or
 * deleting them, and adding or removing items. It does not extend GenericDAO, so it has no generic
 * CRUD and DAOFactory.getDAO cannot return it.
 */
package no.fenreza.findit.dao;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import no.fenreza.findit.domain.AssetGroup;
import no.fenreza.findit.domain.AssetList;
import no.fenreza.findit.domain.AssetListImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.ShareLevel;

public interface AssetListDAO {

    Set<AssetListImpl> findByOwner(CustomerImpl owner);

    AssetList findByOwnerAndName(CustomerImpl owner, String name);

    /**
     * Takes one list, while deleteAllByOwner below covers every list of a customer.
     */
    void clear(AssetListImpl list);

    void deleteAllByOwner(CustomerImpl owner);

    /**
     * Items added by type and key are removed by the same pair through removeItem.
     */
    void addItem(CustomerImpl owner, String listName, AssetGroup assetGroup, ShareLevel shareLevel, String itemType, String itemKey, String itemName, Date timeAdded, Map<String, String> extraProperties);
    
    /**
     * Adds by asset id instead of type and key.
     */
    void addAsset(CustomerImpl owner, String listName, AssetGroup assetGroup, ShareLevel shareLevel, Long assetId, String assetName, Date timeAdded, Map<String, String> extraProperties);
    
    /**
     * Removal works only by owner, list name, type and key, so there is no removal by asset id
     * here.
     */
    void removeItem(CustomerImpl owner, String listName, String itemType, String itemKey);

    /**
     * Returns a Set for the same owner and name for which findByOwnerAndName returns a single
     * AssetList.
     */
    Set<AssetListImpl> findAllByOwnerAndName(CustomerImpl owner, String name);
    
}
