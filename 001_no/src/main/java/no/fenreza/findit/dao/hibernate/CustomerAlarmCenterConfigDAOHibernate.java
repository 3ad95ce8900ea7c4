/*
 * Returns the alarm-center configurations whose customer property matches the given customer,
 * copying the query results into a HashSet.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashSet;
import java.util.Set;

import no.fenreza.findit.dao.CustomerAlarmCenterConfigDAO;
import no.fenreza.findit.domain.CustomerAlarmCenterConfigImpl;
import no.fenreza.findit.domain.CustomerImpl;

import org.hibernate.criterion.Restrictions;

public class CustomerAlarmCenterConfigDAOHibernate
			extends GenericHibernateDAO<CustomerAlarmCenterConfigImpl, Long>
			implements CustomerAlarmCenterConfigDAO {

	@Override
	public Set<CustomerAlarmCenterConfigImpl> findByCustomer(CustomerImpl customer) {
		// The HashSet merges entries that are equal under the entity's equals and hashCode and
		// drops the query's order.
		return new HashSet<>(findByCriteria(Restrictions.eq("customer", customer)));
	}
}
