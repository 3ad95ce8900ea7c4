/*
 * Implements Invitation as a JPA entity mapped to the table named invitation, with its state
 * accessed through annotated getters. A new instance starts with status PENDING and a creation
 * date set to the moment of construction, while dateUpdated stays null until it is set. Its
 * references to the user, customer, customer group, service provider and role are many-to-one. The
 * type and status are stored by enum name.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.security.jpa.BaseRole;

@Entity
@Table(name = "invitation")
public class InvitationImpl implements Invitation {

    private Long id;
    private String resourceId;
    private FinditUser user;
    private Customer customer;
    private CustomerGroup customerGroup;
    private ServiceProvider serviceProvider;

    private InvitationType type;
    private InvitationStatus status;
    private BaseRole role;

    /**
     * Set when the object is constructed. When the provider loads a row, the setter then replaces
     * this value with the stored date.
     */
    private Date dateCreated = new Date();
    private Date dateUpdated;

    /**
     * Every newly constructed invitation starts as PENDING until setStatus changes it.
     */
    public InvitationImpl() {
        status = InvitationStatus.PENDING;
    }

    /**
     * Annotating the getter selects property access for the entity, and the id is generated on
     * persist.
     */
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * When resourceId is null, the web application generates a random UUID once and keeps it,
     * and other application types get null.
     */
    @Override
    public String getResourceId() {
        if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB) {
            resourceId = UUID.randomUUID().toString();
        }
        return resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The property is typed as the FinditUser interface, so targetEntity names FinditUserImpl as
     * the mapped class.
     */
    @Override
    @ManyToOne(targetEntity = FinditUserImpl.class)
    public FinditUser getUser() {
        return user;
    }

    @Override
    public void setUser(FinditUser user) {
        this.user = user;
    }

    @Override
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getCustomer() {
        return customer;
    }

    @Override
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    @ManyToOne(targetEntity = CustomerGroupImpl.class)
    public CustomerGroup getCustomerGroup() {
        return customerGroup;
    }

    @Override
    public void setCustomerGroup(CustomerGroup customerGroup) {
        this.customerGroup = customerGroup;
    }

    @Override
    @ManyToOne(targetEntity = ServiceProviderImpl.class)
    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    @Override
    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * EnumType.STRING stores the constant name, so renaming a constant breaks existing rows, while
     * reordering the constants does not.
     */
    @Override
    @Enumerated(EnumType.STRING)
    public InvitationType getType() {
        return type;
    }

    @Override
    public void setType(InvitationType type) {
        this.type = type;
    }

    /**
     * Status is stored by name as well, so its constants must keep their names for stored rows to
     * load.
     */
    @Override
    @Enumerated(EnumType.STRING)
    public InvitationStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(InvitationStatus status) {
        this.status = status;
    }

    @Override
    public Date getDateCreated() {
        return dateCreated;
    }

    @Override
    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    @Override
    public Date getDateUpdated() {
        return dateUpdated;
    }

    @Override
    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    @Override
    @ManyToOne(targetEntity = BaseRole.class)
    public BaseRole getRole() {
        return role;
    }

    @Override
    public void setRole(BaseRole role) {
        this.role = role;
    }
}
