/*
 * Implements access token storage with Hibernate: tokens are found by user or by key through
 * criteria queries, and a user's tokens are removed with one bulk HQL delete.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashSet;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AccessTokenDAO;
import no.fenreza.findit.domain.AccessTokenImpl;
import no.fenreza.findit.domain.FinditUserImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class AccessTokenDAOHibernate extends GenericHibernateDAO<AccessTokenImpl, Long> implements AccessTokenDAO {

	@Override
	public Set<AccessTokenImpl> findByUser(FinditUserImpl user) {
		// Copying the criteria result into a HashSet drops any rows that are equal under the
		// entity's equals and hashCode; findByKey does the same.
		Set<AccessTokenImpl> list = new HashSet<>(findByCriteria(
		Restrictions.eq("user", user)
		));
		return list;
	}

	@Override
	public Set<AccessTokenImpl> findByKey(String key) {
		Set<AccessTokenImpl> list = new HashSet<>(findByCriteria(
		Restrictions.eq("key", key)
		));
		return list;
	}

	@Override
	public void deleteAllByUser(FinditUserImpl user) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();		
		// This bulk delete names the user_id column directly and bypasses entities already loaded
		// in the session. Because setLong unboxes user.getId(), a user without an id throws
		// NullPointerException.
		String hql = "delete from AccessTokenImpl where user_id = :id";
		Query query = session.createQuery(hql);
		query.setLong("id", user.getId());
		query.executeUpdate();
		
	}
}
