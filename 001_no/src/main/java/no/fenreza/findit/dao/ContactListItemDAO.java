/*
 * Declares finding and deleting every item of one given contact list, on top of generic CRUD keyed
 * by Long.
 */
package no.fenreza.findit.dao;

import java.util.List;

import no.fenreza.findit.domain.ContactListImpl;
import no.fenreza.findit.domain.ContactListItemImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface ContactListItemDAO extends GenericDAO<ContactListItemImpl, Long> {
    List<ContactListItemImpl> findAllByContactList(ContactListImpl contactList);
    
    void deleteAllByContactList(ContactListImpl contactList);
}
