/*
 * Finds the items whose contactList property is the given list, and clears a list by loading those
 * items with the same query and passing each one to the inherited delete.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.List;

import no.fenreza.findit.dao.ContactListItemDAO;
import no.fenreza.findit.domain.ContactListImpl;
import no.fenreza.findit.domain.ContactListItemImpl;

import org.hibernate.criterion.Restrictions;

public class ContactListItemDAOHibernate extends GenericHibernateDAO<ContactListItemImpl, Long> implements ContactListItemDAO {

    @Override
    public List<ContactListItemImpl> findAllByContactList(ContactListImpl list) {
        return findByCriteria(Restrictions.eq("contactList", list));
    }

    @Override
    public void deleteAllByContactList(ContactListImpl list) {
        List<ContactListItemImpl> clist = findAllByContactList(list);
        // Each item goes through a separate delete call, so a list with no items leads to no
        // deletes.
        for(ContactListItemImpl contact : clist) {
            delete(contact);
        }
    }
}
