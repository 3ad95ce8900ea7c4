/*
 * Looks up a contact list by id, then asks the contact list item DAO for all items that belong to
 * that list. The items are available from getContacts after execute and stay null until then. Any
 * failure in either lookup becomes a CommandException naming the list id.
 */
package no.fenreza.findit.cmd;

import java.util.List;

import no.fenreza.findit.domain.ContactList;
import no.fenreza.findit.domain.ContactListImpl;
import no.fenreza.findit.domain.ContactListItemImpl;

/**
 * Locates a list of {@link ContactListItemImpl}s based on {@link ContactList}
 */
public class FindContactsForContactListCmd extends DataAccessCommand {

    private Long contactListId = null;
    private List<ContactListItemImpl> contacts = null;

    public FindContactsForContactListCmd(Long contactListId) {
        super();
        this.contactListId = contactListId;
    }

    public List<ContactListItemImpl> getContacts(){
      return this.contacts;
    }
 
    @Override
    public void execute() throws CommandException {
      try{
        ContactList cl = this.daoFactory.getContactListDAO().findById(contactListId);
      this.contacts = this.daoFactory.getContactListItemDAO().findAllByContactList((ContactListImpl) cl);
      }catch (Exception e){
        throw new CommandException("failed to find contacts for list with id= " + contactListId);
      }

    }

}
