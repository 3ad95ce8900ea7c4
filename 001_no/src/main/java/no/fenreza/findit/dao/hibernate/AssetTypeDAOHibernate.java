/*
 * Finds and removes customer-owned asset types. Lookups go through the inherited criteria helpers
 * and skip soft-deleted types, and removal by owner is a bulk HQL delete.
 */
package no.fenreza.findit.dao.hibernate;

import static org.hibernate.criterion.Restrictions.eq;

import java.util.HashSet;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AssetTypeDAO;
import no.fenreza.findit.domain.AssetTypeImpl;
import no.fenreza.findit.domain.CustomerImpl;

import org.hibernate.Query;
import org.hibernate.Session;

public class AssetTypeDAOHibernate 
	extends GenericHibernateDAO<AssetTypeImpl, Long> 
	implements AssetTypeDAO {

	@Override
	public Set<AssetTypeImpl> findByOwner(CustomerImpl owner) {
		Set<AssetTypeImpl> list = new HashSet<AssetTypeImpl>(
				findByCriteria(
					eq("owner", owner),
					eq("deleted", false)
				));	
		return list;
	}

	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "delete from AssetTypeImpl where owner_id = :id";
		Query query = session.createQuery(hql);
		query.setLong("id", owner.getId());
		// The bulk delete ignores the deleted flag and bypasses the session, so type objects
		// already loaded are not updated.
		query.executeUpdate();		
	}
	
	@Override
	public AssetTypeImpl findByOwnerAndName(CustomerImpl owner, String name) {
		// Name matching leaves out soft-deleted types, so a type that was soft-deleted is not
		// found by its name.
		AssetTypeImpl t = findByCriteriaUniqueResult(
				eq("owner", owner),
				eq("name", name),
				eq("deleted", false)
				);
		return t;
	}

}
