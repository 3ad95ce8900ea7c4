package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.fenreza.findit.dao.ChangelogDAO;
import no.fenreza.findit.domain.Changelog;
import no.fenreza.findit.domain.ChangelogImpl;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;

import org.hibernate.Query;
import org.hibernate.Session;

public class ChangelogDAOHibernate extends GenericHibernateDAO<ChangelogImpl, Long> implements ChangelogDAO {

	@Override
	public List<Changelog> findChangesSinceRead() {

		/****************************************************************************************************
		 * WARNING!
		 *
		 * DO NOT DELETE or PERFORM other operations without calling GenericHibernateDAO.findByCriteria
		 * because we're breaking Hibernate magic in here by using two different HQL queries to get the list
		 * of changes.
		 *
		 * TODO Speed up this a bit, e.g. using an IN() statement where one parameter is a list
		 */

		String hqlCustomers =
				"SELECT NEW CustomerImpl(customer.id, customer.logicController, customer.dateChanged, customer.dateRead) " +
						"FROM CustomerImpl AS customer " +
						"WHERE (customer.dateRead is null OR customer.dateRead != customer.dateChanged) " +
						"AND customer.logicController = 'activated'";

		// Picks only activated customers whose data changed since it was last read, meaning
		// dateRead is null or differs from dateChanged. The constructor projection loads just
		// those four fields.
		Query queryCustomers = getSession().createQuery(hqlCustomers);
		List<CustomerImpl> changedCustomers = queryCustomers.list();

		// Returning early avoids building a query that ends in a bare WHERE with no condition.
		if (changedCustomers.isEmpty()) {
			return new ArrayList<>();
		}

		String hql = "FROM ChangelogImpl c WHERE";

		// Adds one OR branch per customer with indexed parameter names. Two customers give
		// "(c.customer.id = :customerId0 AND c.changed > :customerRead0) OR (... :customerId1 ...
		// :customerRead1)". A customer never read has just "(c.customer.id = :customerIdN)".
		for (int i = 0; i < changedCustomers.size(); i++) {
			if (i > 0)
				hql += " OR";
			if (changedCustomers.get(i).getDateRead() == null)
				hql += String.format(" (c.customer.id = :customerId%d)", i);
			else
				hql += String.format(" (c.customer.id = :customerId%d AND c.changed > :customerRead%d)", i, i);
		}

		Query query = getSession().createQuery(hql);

		int n = 0;
		for (Customer c : changedCustomers) {
			query.setParameter("customerId" + n, c.getId());
			if (c.getDateRead() != null)
				query.setParameter("customerRead" + n, c.getDateRead());
			n++;
		}

		return query.list();


	}

	@Override
	public void deleteOlderThan(Customer customer, Date date) {
		Session session = getSession();
		// The boundary date is inclusive. As a bulk HQL delete, this runs straight against the
		// database.
		String hql = "DELETE FROM ChangelogImpl WHERE customer.id = :customerId AND changed <= :date";
		Query query = session.createQuery(hql);
		query.setLong("customerId", customer.getId());
		query.setTimestamp("date", date);
		query.executeUpdate();
	}
}
