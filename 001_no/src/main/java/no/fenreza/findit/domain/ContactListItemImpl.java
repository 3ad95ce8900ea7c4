/*
 * JPA entity for the CONTACT_LIST_ITEM table. Each row holds one contact's name, phone number and
 * e-mail, the date the contact was added, and a many-to-one link to the ContactListImpl it belongs
 * to. Annotations on the getters give property access, so each accessor pair maps to a column.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

@Entity
@Table(name = "CONTACT_LIST_ITEM")
public class ContactListItemImpl implements ContactListItem, Serializable {

    private static final long serialVersionUID = 7312764120086543380L;
    /**
     * A primitive long sits behind the Long accessors. As a result, getId returns 0 rather than
     * null before an id is assigned, and setId must not receive null, because unboxing null throws
     * NullPointerException.
     */
    private long id;
    private String resourceId;
    private String contactName;
    private String phoneNumber;
    private String email;
    private Date dateAdded;
    private ContactList contactList;

    @Override
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getResourceId() {
        // A missing resource id gives a random UUID on WEB, kept after the first call, and null
        // elsewhere.
        return resourceId == null ? Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getContactName() {
        return contactName;
    }

    @Override
    public Date getDateAdded() {
        return dateAdded;
    }

    @Override
    public void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    @Override
    public void setContactName(String name) {
        contactName = name;

    }

    @Override
    public void setDateAdded(Date date) {
        dateAdded = date;

    }

    /**
     * No fetch type is given, so the JPA default for many-to-one applies and the owning list is
     * loaded eagerly with each item.
     */
    @ManyToOne(targetEntity = ContactListImpl.class)
    @Override
    public ContactList getContactList() {
        return contactList;
    }

    @Override
    public void setContactList(ContactList list) {
        contactList = list;
    }

    @Override
    public String getEMail() {
        return email;
    }

    @Override
    public void setEMail(String email) {
        this.email = email;
    }
}
