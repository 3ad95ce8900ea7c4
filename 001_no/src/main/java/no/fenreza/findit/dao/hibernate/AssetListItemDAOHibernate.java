/*
 * Creates and deletes the items of an asset list. Inserting builds an item from its type, key,
 * name, time and extra properties, ties it to the list and copies the list's owner onto it before
 * saving. Both removals are bulk HQL deletes on the current session, scoped to one list's id.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.Date;
import java.util.Map;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AssetListItemDAO;
import no.fenreza.findit.domain.AssetList;
import no.fenreza.findit.domain.AssetListItem;

import org.hibernate.Query;
import org.hibernate.Session;

public class AssetListItemDAOHibernate 
	extends GenericHibernateDAO<AssetListItem, Long> 
	implements AssetListItemDAO {

	@Override
	public void insertAssetListItem(AssetList list, String itemType, String itemKey, String itemName, Date timeAdded, Map<String, String> extraProperties) {
		AssetListItem item = new AssetListItem(itemType, itemKey, itemName, timeAdded, extraProperties);
		item.setAssetList(list);
		item.setOwner(list.getOwner());
		saveOrUpdate(item);
	}

	@Override
	public void remove(AssetList list, String itemType, String itemKey) {

		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Removes every item of this list with that type and key, so duplicates added by repeated
		// inserts all go at once.
		String hql = "delete from AssetListItem where assetList_id = :id AND type = :itemType AND key = :itemKey";
		Query query = session.createQuery(hql);
		query.setLong("id", list.getId());
		query.setString("itemType", itemType);
		query.setString("itemKey", itemKey);
		query.executeUpdate();
	}
	
	@Override
	public void remove(AssetList list, Long itemId) {

		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "delete from AssetListItem where assetList_id = :id AND id = :itemId";
		Query query = session.createQuery(hql);
		query.setLong("id", list.getId());
		query.setLong("itemId", itemId);
		query.executeUpdate();
	}
	
}
