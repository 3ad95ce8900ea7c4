package no.fenreza.findit.dao;

import java.util.Date;
import java.util.Map;

import no.fenreza.findit.domain.AssetList;

/**
 * Not a GenericDAO. Items are removed either by resource id and type, or by asset id.
 */
public interface AssetListItemDAO {

    void insertAssetListItem(AssetList list, String subjectName, String resourceId, String resourceType, Date deadline, Map<String,String> userNotificationProperties);
    
    void remove(AssetList list, String resourceId, String resourceType);
    
    void remove(AssetList list, Long assetId);
    
}
