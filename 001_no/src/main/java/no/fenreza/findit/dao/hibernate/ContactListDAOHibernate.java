/*
 * Finds the contact lists whose owner property is the given customer, and deletes all of that
 * customer's lists by loading them with that same query and passing each one to the inherited
 * delete.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.List;

import no.fenreza.findit.dao.ContactListDAO;
import no.fenreza.findit.domain.ContactListImpl;
import no.fenreza.findit.domain.CustomerImpl;

import org.hibernate.criterion.Restrictions;

public class ContactListDAOHibernate extends GenericHibernateDAO<ContactListImpl, Long> implements ContactListDAO {

    @Override
    public List<ContactListImpl> findByCustomer(CustomerImpl customer) {
        return findByCriteria(Restrictions.eq("owner", customer));
    }

    @Override
    public void deleteAllByCustomer(CustomerImpl customer) {
        List<ContactListImpl> clist = findByCustomer(customer);
        // An empty result deletes nothing, and each list is removed by its own delete call.
        for(ContactListImpl cli : clist) {
            delete(cli);
        }
    }
}
