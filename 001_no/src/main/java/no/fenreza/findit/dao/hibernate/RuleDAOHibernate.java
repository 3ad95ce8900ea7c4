/*
 * Hibernate data access for rules: an owner's non-deleted rules, lookup by name within an owner,
 * bulk delete by owner, and a light fetch that fills only id, name and resourceId for a list of
 * ids.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.RuleDAO;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.RuleImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class RuleDAOHibernate extends GenericHibernateDAO<RuleImpl, Long> implements RuleDAO {

	@Override
	public Set<RuleImpl> findByOwner(CustomerImpl owner) {
		List<RuleImpl> list = findByCriteria(
		    	Restrictions.eq("owner", owner), Restrictions.eq("deleted", false));
		return new HashSet<RuleImpl>(list);
	}

	@Override
	public RuleImpl findByNameAndOwner(String name, CustomerImpl owner) {
		return findByCriteriaUniqueResult(
				Restrictions.eq("owner", owner),
				Restrictions.eq("name", name),
				Restrictions.eq("deleted", false)
		    );
	}
	
	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
    	Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        // A bulk delete on owner_id that also removes rules flagged deleted.
        String hql = "delete from RuleImpl where owner_id = :id";
        Query query = session.createQuery(hql);
        query.setLong("id", owner.getId().longValue());
        query.executeUpdate();
	}

	@Override
	public List<RuleImpl> findBarebonesFromIds(List<Long> ids) {
		
		List<RuleImpl> rules = new ArrayList<RuleImpl>();
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        // A projection query, so each row is an Object[] of id, name and resourceId rather than a
        // managed entity.
        String hql = "SELECT z.id, z.name, z.resourceId FROM RuleImpl z WHERE z.id IN (:idList)";
        Query query = session.createQuery(hql);
        query.setParameterList("idList", ids);
        for(Object oo : query.list()) {
        	Object[] o = (Object[])oo;
        	// Each row becomes a new, unattached RuleImpl holding only these three fields; a null
        	// name or resourceId becomes the text "null" through String.valueOf, and rows come in
        	// query order, not necessarily the order of ids.
        	RuleImpl r = new RuleImpl();
        	r.setId(Long.parseLong(String.valueOf(o[0])));
        	r.setName(String.valueOf(o[1]));
        	r.setResourceId(String.valueOf(o[2]));
        	rules.add(r);
        }
        return rules;
	}
	


}
