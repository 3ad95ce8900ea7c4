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

/**
 * Contactlist is a list of contact items (phonenumbers) within a customer
 *id represents a contactlist.
 *owner The customer the contactlist belongs to.
 *sharelevel The share level of the contactlist.
 *dateCreated when the contactlist instance was created.
 *name The name of this contactlist.
 */
@Entity
@Table(name = "CONTACT_LIST")
public class ContactListImpl implements ContactList, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id = null;
    private String resourceId;
    private String name;
    private String description;
    private Customer owner;
    private ShareLevel sharelevel;
    private Date dateCreated;
    /**
     * A primitive, so a new list starts out as not deleted.
     */
    private boolean deleted;


    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    @Override
    public String getResourceId() {
        // With no stored id, WEB gets a random UUID generated once and kept, and other applications get
        // null.
        if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB) {
            resourceId = UUID.randomUUID().toString();
        }
        return resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Customer customer) {
        this.owner = customer;

    }

    @Override
    public void setName(String name) {
        this.name = name;

    }

    @Override
    public String getName() {
        return name;
    }


    @Override
    public void setDateCreated(Date date) {
        this.dateCreated = date;
    }

    @Override
    public Date getDateCreated() {
        return dateCreated;
    }

    @Override
    public void setShareLevel(ShareLevel share) {
        this.sharelevel = share;
    }

    @Override
    public ShareLevel getShareLevel() {
        return sharelevel;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean isDeleted) {
        this.deleted = isDeleted;

    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }


}
