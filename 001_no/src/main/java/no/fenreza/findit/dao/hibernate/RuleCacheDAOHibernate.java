/*
 * Hibernate data access for the per-owner rule cache: fetch one cache entry for an owner, or bulk
 * delete that owner's entries.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.RuleCacheDAO;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.RuleCacheImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class RuleCacheDAOHibernate extends GenericHibernateDAO<RuleCacheImpl, Long> implements RuleCacheDAO {

	@Override
	public RuleCacheImpl findByOwner(CustomerImpl owner) {
		List<RuleCacheImpl> list = findByCriteria(
		    	Restrictions.eq("owner", owner)
		    );
		// Returns null when the list is null or empty; when several entries match, the first one
		// the query returns is used.
		if(list == null) return null;
		if(list.size()==0) return null;
		return list.get(0);
	}

	@Override
	public void deleteByOwner(CustomerImpl owner) {
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        // A bulk delete on the owner_id column, run directly on the current session.
        String hql = "delete from RuleCacheImpl where owner_id = :id";
        Query query = session.createQuery(hql);
        query.setLong("id", owner.getId().longValue());
        query.executeUpdate();
	}
}
