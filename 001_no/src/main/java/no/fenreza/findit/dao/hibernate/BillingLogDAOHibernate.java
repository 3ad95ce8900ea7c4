package no.fenreza.findit.dao.hibernate;

import java.util.Date;
import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.BillingLogDAO;
import no.fenreza.findit.domain.BillingLogAction;
import no.fenreza.findit.domain.BillingLogImpl;
import no.fenreza.findit.domain.CustomerImpl;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * DAO for billing log entries. Every query runs on the session bound to the current context, so
 * each call must happen inside the unit of work that owns that session.
 */
public class BillingLogDAOHibernate extends GenericHibernateDAO<BillingLogImpl, Long> implements BillingLogDAO {

	/**
	 * Count how many log entries for a given customer and action type has occured within given timespan.
	 *
	 * @param customer
	 * @param action
	 * @param start
	 * @param end
	 * @return
	 */
	@Override
	public Long countWithinTimespan(CustomerImpl customer, BillingLogAction action, Date start, Date end) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(BillingLogImpl.class);
		// A null customer matches entries that have no customer at all, not entries for every
		// customer.
		if (customer == null) {
			criteria.add(Restrictions.isNull("customer"));
		} else {
			criteria.add(Restrictions.eq("customer", customer));
		}
		// The window is half-open: start is inclusive and end is exclusive. Adjacent windows such
		// as [00:00, 01:00) and [01:00, 02:00) therefore count each entry exactly once.
		criteria.add(Restrictions.ge("date", start));
		criteria.add(Restrictions.lt("date", end));
		criteria.add(Restrictions.eq("action", action));
		criteria.setProjection(Projections.rowCount());
		// Going through toString yields a Long whatever Number subtype the row count projection
		// returns.
		return Long.valueOf(criteria.uniqueResult().toString());
	}

	/**
	 * Find all log entries by customer in time span start - end, ordered by date in ascending order.
	 *
	 * @param customer
	 * @param start
	 * @param end
	 * @return
	 */
	@Override
	public List<BillingLogImpl> findByCustomer(CustomerImpl customer, Date start, Date end) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(BillingLogImpl.class);

		//If looking for messages not linked to any customer specifically
		if (customer == null) {
			criteria.add(Restrictions.isNull("customer"));
		} else {
			criteria.add(Restrictions.eq("customer", customer));
		}
		criteria.add(Restrictions.ge("date", start));
		criteria.add(Restrictions.lt("date", end));
		criteria.addOrder(Order.asc("date"));
		return (List<BillingLogImpl>) criteria.list();
	}

	/**
	 * Find all log entries by UUID in time span start - end, ordered by date in ascending order.
	 *
	 * @param uuid
	 * @param start
	 * @param end
	 * @return
	 */
	@Override
	public List<BillingLogImpl> findByUuid(String uuid, Date start, Date end) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(BillingLogImpl.class);

		//If looking for messages not linked to any uuid specifically
		if (uuid == null) {
			criteria.add(Restrictions.isNull("uuid"));
		} else {
			criteria.add(Restrictions.eq("uuid", uuid));
		}
		criteria.add(Restrictions.ge("date", start));
		criteria.add(Restrictions.lt("date", end));
		criteria.addOrder(Order.asc("date"));
		return (List<BillingLogImpl>) criteria.list();
	}

	/**
	 * Find all log entries by customer or multiple UUIDs based on logical OR in a time span between start and end.
	 * It will order the messages by date in ascending order (last message is the newest message)
	 *
	 * @param customer
	 * @param uuids
	 * @param start
	 * @param end
	 * @return
	 */
	@Override
	public List<BillingLogImpl> findByCustomerOrMultipleUuidBetweenDates(CustomerImpl customer, List<String> uuids, Date start, Date end) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(BillingLogImpl.class);

		// Every uuid condition and the customer condition are ORed together. The date window is
		// added outside the disjunction, so it applies to all branches. A null element in uuids
		// matches entries without a uuid. uuids itself must not be null, and with an empty list
		// only the customer branch remains.
		Disjunction disc = Restrictions.disjunction();
		for (String uuid : uuids) {
			if (uuid == null) {
				disc.add(Restrictions.isNull("uuid"));
			} else {
				disc.add(Restrictions.eq("uuid", uuid));
			}
		}
		// A null customer adds one more OR branch that matches entries with no customer.
		if (customer == null) {
			disc.add(Restrictions.isNull("customer"));
		} else {
			disc.add(Restrictions.eq("customer", customer));
		}
		criteria.add(disc);
		criteria.add(Restrictions.ge("date", start));
		criteria.add(Restrictions.lt("date", end));
		criteria.addOrder(Order.asc("date"));
		return (List<BillingLogImpl>) criteria.list();
	}

}
