/*
 * Declares contact list lookups and bulk deletion, both scoped to a customer, on top of generic
 * CRUD keyed by Long.
 */
package no.fenreza.findit.dao;

import java.util.List;

import no.fenreza.findit.domain.ContactListImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface ContactListDAO extends GenericDAO<ContactListImpl, Long> {
    List<ContactListImpl> findByCustomer(CustomerImpl customer);
    
    void deleteAllByCustomer(CustomerImpl owner);

}
