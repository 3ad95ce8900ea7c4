/*
 * Manages named lists owned by a customer and the items inside them, with no deleted-flag
 * filtering in any lookup. The add methods find every list with the given owner and name, and
 * create and save one if none exists. Each of those lists then goes to an item DAO from a new
 * HibernateDAOFactory, so the same item is inserted into all of them. Removal follows the same
 * path, while clearing and owner-wide deletes run as bulk HQL on the current session.
 */
package no.fenreza.findit.dao.hibernate;

import static org.hibernate.criterion.Restrictions.eq;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AssetListDAO;
import no.fenreza.findit.dao.AssetListItemDAO;
import no.fenreza.findit.domain.AssetGroup;
import no.fenreza.findit.domain.AssetList;
import no.fenreza.findit.domain.AssetListImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.ShareLevel;

import org.hibernate.Query;
import org.hibernate.Session;

public class AssetListDAOHibernate 
	extends GenericHibernateDAO<AssetListImpl, Long> 
	implements AssetListDAO {

	@Override
	public Set<AssetListImpl> findByOwner(CustomerImpl owner) {
		Set<AssetListImpl> list = new HashSet<AssetListImpl>(
				findByCriteria(
					eq("owner", owner)
				));	
		return list;
	}
	
	@Override
	public AssetList findByOwnerAndName(CustomerImpl owner, String name) {
		AssetListImpl g = findByCriteriaUniqueResult(
				eq("owner", owner),
				eq("name", name)
				); 
		return g;
	}

	@Override
	public Set<AssetListImpl> findAllByOwnerAndName(CustomerImpl owner, String name) {
		// Returns every list sharing the owner and name, so the add and remove methods reach
		// duplicate lists as well.
		Set<AssetListImpl> g = new HashSet<AssetListImpl>(
				findByCriteria(
						eq("owner", owner),
						eq("name", name)
				)); 
		return g;
	}
	
	@Override
	public void clear(AssetListImpl list) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "delete from AssetListItem where assetList_id = :id";
		Query query = session.createQuery(hql);
		query.setLong("id", list.getId());
		// Deletes only the list's items, not the list itself, and item objects already loaded in
		// the session keep their state.
		query.executeUpdate();		
	}

	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "delete from AssetListImpl where owner_id = :id";
		Query query = session.createQuery(hql);
		query.setLong("id", owner.getId());
		query.executeUpdate();		
	}
	
	@Override
	public synchronized void addAsset(CustomerImpl owner, String listName, AssetGroup assetGroup, ShareLevel shareLevel, Long assetId, String assetName, Date timeAdded, Map<String, String> extraProperties) {
		Set<AssetListImpl> existingLists = findAllByOwnerAndName(owner, listName);
		if(existingLists.size() == 0) {
			AssetListImpl list = new AssetListImpl();
			list.setOwner(owner);
			list.setName(listName);
			list.setShareLevel(shareLevel);
			list.setAssetGroup(assetGroup);
			
			// The new list goes into the set so that the loop below puts the first item into it.
			// For example, no match creates one list and one item, while two matching lists get
			// one item each.
			existingLists.add(list);
			
			saveOrUpdate(list);
		}
		
		HibernateDAOFactory hibernateDAOFactory = new HibernateDAOFactory();
		AssetListItemDAO ali = hibernateDAOFactory.getAssetListItemDAO();
		for(AssetListImpl list : existingLists) {
			// Items are stored with type "asset" and the id in text form as key; a null assetId
			// throws NullPointerException here, after any new list was already saved.
			ali.insertAssetListItem(list, "asset", assetId.toString(), assetName, timeAdded, extraProperties);
		}
	}

	@Override
	public synchronized void addItem(CustomerImpl owner, String listName, AssetGroup assetGroup, ShareLevel shareLevel, String itemType, String itemKey, String itemName, Date timeAdded, Map<String, String> extraProperties) {
		Set<AssetListImpl> existingLists = findAllByOwnerAndName(owner, listName);
		if(existingLists.size() == 0) {
			AssetListImpl list = new AssetListImpl();
			list.setOwner(owner);
			list.setName(listName);
			list.setShareLevel(shareLevel);
			list.setAssetGroup(assetGroup);
			
			existingLists.add(list);
			
			saveOrUpdate(list);
		}
		
		HibernateDAOFactory hibernateDAOFactory = new HibernateDAOFactory();
		AssetListItemDAO ali = hibernateDAOFactory.getAssetListItemDAO();
		for(AssetListImpl list : existingLists) {
			ali.insertAssetListItem(list, itemType, itemKey, itemName, timeAdded, extraProperties);
		}
	}	
	
	@Override
	public synchronized void removeItem(CustomerImpl owner, String name, String itemType, String itemKey) {
		Set<AssetListImpl> existingLists = findAllByOwnerAndName(owner, name);
		
		HibernateDAOFactory hibernateDAOFactory = new HibernateDAOFactory();
		AssetListItemDAO ali = hibernateDAOFactory.getAssetListItemDAO();
		for(AssetListImpl list : existingLists) {
			// Removes the matching items from each same-named list; nothing happens when no list
			// matches, and lists are never created here.
			ali.remove(list, itemType, itemKey);
		}
	}

}
