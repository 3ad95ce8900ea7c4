/*
 * Reads and writes customer-owned asset groups. Lookups go through the inherited criteria helpers
 * and skip soft-deleted rows unless the caller passes the deleted flag. The paginated variant
 * builds a Criteria directly on the current session of the thread-bound session factory, so it can
 * add sorting and paging. Removal either empties one group's asset collection or runs a bulk HQL
 * delete of every group of an owner.
 */
package no.fenreza.findit.dao.hibernate;

import static org.hibernate.criterion.Restrictions.eq;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AssetGroupDAO;
import no.fenreza.findit.domain.AssetGroup;
import no.fenreza.findit.domain.AssetGroupImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.util.PaginationData;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class AssetGroupDAOHibernate 
	extends GenericHibernateDAO<AssetGroupImpl, Long> 
	implements AssetGroupDAO {

	@Override
	public Set<AssetGroupImpl> findByOwner(CustomerImpl owner) {
		Set<AssetGroupImpl> list = new HashSet<AssetGroupImpl>(
				findByCriteria(
					eq("owner", owner),
					eq("deleted", false)
				));	
		return list;
	}

	@Override
	public Set<AssetGroupImpl> findByOwner(CustomerImpl owner, Boolean deleted) {
		// Passing true returns only soft-deleted groups, and false only live ones.
		Set<AssetGroupImpl> list = new HashSet<AssetGroupImpl>(
				findByCriteria(
					eq("owner", owner),
					eq("deleted", deleted)
				));	
		return list;
	}
	
	@Override
	public AssetGroup findByOwnerAndName(CustomerImpl owner, String name) {
		AssetGroupImpl g = findByCriteriaUniqueResult(
				eq("owner", owner),
				eq("name", name),
				eq("deleted", false)); 
		return g;
	}
	
	@Override
	public void clearAssets(AssetGroupImpl group) {
		// The collection must be emptied before saveOrUpdate so that the removed membership is
		// what gets persisted.
		group.getAssets().clear();
		saveOrUpdate(group);
	}

	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "delete from AssetGroupImpl where owner_id = :id";
		Query query = session.createQuery(hql);
		query.setLong("id", owner.getId());
		// Bulk HQL delete: it removes the owner's groups whatever their deleted flag, and group
		// objects already loaded in the session are not updated.
		query.executeUpdate();		
	}

	@Override
	public List<AssetGroupImpl> findByOwner(CustomerImpl owner, PaginationData paginationData) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		
		Criteria criteria = session.createCriteria(AssetGroupImpl.class);
		criteria.add(Restrictions.eq("owner", owner));
		criteria.add(Restrictions.eq("deleted", false));
		// Sorts on the property named by getSortBy, then from/max page the sorted rows; for
		// example from 20 and max 10 yield the 21st through 30th group.
		criteria.addOrder(paginationData.isSortAscending() ? Order.asc(paginationData.getSortBy()) : Order.desc(paginationData.getSortBy()));
		criteria.setFirstResult(paginationData.getFrom());
		criteria.setMaxResults(paginationData.getMax());

		@SuppressWarnings("unchecked")
		List<AssetGroupImpl> result = (List<AssetGroupImpl>) criteria.list();
		return result;
	}

}
