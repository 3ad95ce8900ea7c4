package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * This interface defines a contact list. A contact list is a collection of
 * contact information, such as phone numbers and e-mail addresses.
 * A contact list belongs to a customer, and must first be created before
 * being populated with contacts using a <code>ContactListItem</code>
 *
 *
 */
public interface ContactList extends Serializable {

    /**
     * Unique Id
     * @return
     */
    Long getId();
    /**
     * Set Id
     *
     */
    void setId(Long id);

    String getResourceId();
    void setResourceId(String resourceId);


    /**
     * The customer who owns this contact list
     * @return
     */
    public Customer getOwner();

    /**
     * Set owner (normally Customer)
     * @param customer
     */
    public void setOwner(Customer customer);

    /**
     * The name of the contact list
     * @param name
     */
    public void setName(String name);
    public String getName();

    /**
     * The description of the contact list
     * @param description
     */
    public void setDescription(String description);
    public String getDescription();

    /**
     * Creation date
     * @param date
     */
    public void setDateCreated(Date date);
    public Date getDateCreated();

    /**
     * The share level of the contact list
     * @param share
     */
    public void setShareLevel(ShareLevel share);
    public ShareLevel getShareLevel();

    /**
     * Has the contact list been removed
     * @return
     */
    public boolean isDeleted();
    public void setDeleted(boolean isDeleted);




}
