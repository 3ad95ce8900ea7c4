/*
 * Declares a lookup that returns one customer's alarm center configurations as a Set, besides
 * generic CRUD keyed by Long.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.CustomerAlarmCenterConfigImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface CustomerAlarmCenterConfigDAO extends GenericDAO<CustomerAlarmCenterConfigImpl, Long> {
    Set<CustomerAlarmCenterConfigImpl> findByCustomer(CustomerImpl customer);
}
