package no.fenreza.findit.dao;

import java.util.Date;
import java.util.Map;

import no.fenreza.findit.domain.AssetList;

/**
 * Not a GenericDAO. Items are removed either by type and key, or by item id.
 */
public interface AssetListItemDAO {

    void insertAssetListItem(AssetList list, String itemType, String itemKey, String itemName, Date timeAdded, Map<String,String> extraProperties);
    
    void remove(AssetList list, String itemType, String itemKey);
    
    void remove(AssetList list, Long itemId);
    
}
