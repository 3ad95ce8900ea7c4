/*
 * Tracks the rule-engine state of a customer row through bulk HQL UPDATE statements on the session
 * factory's current session. The calls mark when a rule rebuild was requested, when it finished
 * along with its rule count and cache version, when customer data changed and up to which change
 * it was read. The changelog query treats an activated customer as changed while dateRead is null
 * or differs from dateChanged, and these updates move those two columns. Bulk updates do not touch
 * CustomerImpl objects already loaded in the session, so those can hold old values afterwards.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.Date;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.CustomerDAO;
import no.fenreza.findit.domain.CustomerImpl;

import org.hibernate.Query;
import org.hibernate.Session;

public class CustomerDAOHibernate extends GenericHibernateDAO<CustomerImpl, Long> implements CustomerDAO {

	@Override
	public void droolsFiveRebuild(Long customerId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "UPDATE CustomerImpl SET dateDrools5Changed = :changedAt WHERE id = :customerId";
		Query query = session.createQuery(hql);
		query.setLong("customerId", customerId);
		// The request time is stamped here, on the server clock, so the caller passes only the id.
		query.setTimestamp("changedAt", new Date());
		query.executeUpdate();
	}

	@Override
	public void droolsFiveRebuildComplete(Long customerId, Date droolsFiveChanged, Long numRules, Long ruleCacheVersion) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();

		// When the rebuild's start time is known it becomes dateDrools5Read. A rebuild requested
		// again while this one runs leaves dateDrools5Changed later than dateDrools5Read, so the
		// newer request stays visible.
		if (droolsFiveChanged != null) {
			String hql = "UPDATE CustomerImpl SET dateDrools5Read = :changedAt, dateChanged = :now, ruleCount = :numRules, ruleCacheVersion = :ruleCacheVersion WHERE id = :customerId";
			Query query = session.createQuery(hql);
			query.setLong("customerId", customerId);
			// numRules and ruleCacheVersion are unboxed to long by setLong, so both must be
			// non-null.
			query.setLong("numRules", numRules);
			query.setLong("ruleCacheVersion", ruleCacheVersion);
			query.setTimestamp("changedAt", droolsFiveChanged);
			query.setTimestamp("now", new Date());
			query.executeUpdate();
		} else {
			// With no known start time, both Drools 5 stamps get the same now, which marks the
			// rule set as current.
			String hql = "UPDATE CustomerImpl SET dateDrools5Read = :now, dateDrools5Changed = :now, dateChanged = :now, ruleCount = :numRules, ruleCacheVersion = :ruleCacheVersion WHERE id = :customerId";
			Query query = session.createQuery(hql);
			query.setLong("customerId", customerId);
			query.setLong("numRules", numRules);
			query.setLong("ruleCacheVersion", ruleCacheVersion);
			query.setTimestamp("now", new Date());
			query.executeUpdate();
		}
	}

	@Override
	public void droolsFiveDataChanged(Long customerId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Moving dateChanged forward makes it differ from dateRead, so an activated customer shows
		// up again in the changelog scan.
		String hql = "UPDATE CustomerImpl SET dateChanged = :now WHERE id = :customerId";
		Query query = session.createQuery(hql);
		query.setLong("customerId", customerId);
		query.setTimestamp("now", new Date());
		query.executeUpdate();
	}

	@Override
	public void droolsFiveDataRead(Long customerId, Date dataChangedAt) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// This stores the dateChanged value the reader saw, not the current time. A change written
		// after that read keeps dateChanged ahead of dateRead and is still picked up.
		String hql = "UPDATE CustomerImpl SET dateRead = :changedAt WHERE id = :customerId";
		Query query = session.createQuery(hql);
		query.setLong("customerId", customerId);
		query.setTimestamp("changedAt", dataChangedAt);
		query.executeUpdate();
	}

	@Override
	public void setRuleEngineStatus(Long customerId, String status) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// The status is written together with a fresh dateChanged. The changelog query only
		// considers customers whose logicController is 'activated'.
		String hql = "UPDATE CustomerImpl SET dateChanged = :now, logicController = :status WHERE id = :customerId";
		Query query = session.createQuery(hql);
		query.setLong("customerId", customerId);
		query.setString("status", status);
		query.setTimestamp("now", new Date());
		query.executeUpdate();
	}
}
