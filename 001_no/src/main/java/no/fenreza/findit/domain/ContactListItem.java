package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * This interface represents a single contact item in a 
 * <code>ContactList</code>.
 *
 *
 */
public interface ContactListItem extends Serializable {
    
    /**
     * Unique Id
     * @return
     */
    public Long getId();
    /**
     * Update Id
     *
     * @param id
     */
    public void setId(Long id);

    String getResourceId();
    void setResourceId(String resourceId);


    /**
     * The phone number of the contact
     * @return
     */
    public String getPhoneNumber();

    /**
     * The name of the contact item
     * @return
     */
    public String getContactName();

    /**
     * E-mail address of contact
     *
     *
     * @return e-mail address
     */
    public String getEMail();
    
    /**
     * Date the item was added to the contact list
     * @return
     */
    public Date getDateAdded();

    
    /**
     * The contactlist this item belongs to
     * @return
     */
    public ContactList getContactList();


    /**
     * Set the contact phone number
     * @param number
     */
    public void setPhoneNumber(String number);
    /**
     * Set the contact name
     * @param name
     */
    public void setContactName(String name);
    
    /**
     * sets the email address of a contact
     * @param email
     */
    public void setEMail(String email);
    
    /**
     * The date the item was added to its contact list.
     */
    public void setDateAdded(Date date);
    /**
     * Set the contact list for this item
     * @param list
     */
    public void setContactList(ContactList list);
}
