/*
 * Hibernate data access for location types of one owner: criteria lookups that skip rows flagged
 * deleted, and an HQL bulk delete of every type the owner has, deleted or not.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashSet;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.LocationTypeDAO;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.LocationTypeImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class LocationTypeDAOHibernate extends GenericHibernateDAO<LocationTypeImpl, Long> implements LocationTypeDAO {

	@Override
	public Set<LocationTypeImpl> findByOwner(CustomerImpl owner) {
		Set<LocationTypeImpl> list = new HashSet<LocationTypeImpl>(
				findByCriteria(Restrictions.eq("owner", owner)
				, Restrictions.eq("deleted", false)
				));
		return list;
	}
	
	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        // Runs as a bulk statement on the owner_id column, on the current session, without loading
        // entities first.
        String hql = "delete from LocationTypeImpl where owner_id = :id";
        Query query = session.createQuery(hql);
        query.setLong("id", owner.getId().longValue());
        query.executeUpdate();
	}

	@Override
	public LocationTypeImpl findByOwnerAndName(CustomerImpl owner, String name) {
		// Matches the exact name among the owner's non-deleted types.
		LocationTypeImpl t = findByCriteriaUniqueResult(Restrictions.eq("owner", owner), 
				Restrictions.eq("name", name),
				Restrictions.eq("deleted", false));
		return t;
	}

}
