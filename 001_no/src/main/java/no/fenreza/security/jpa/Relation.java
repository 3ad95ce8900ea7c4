/*
 * JPA entity that links a FinditUser, a Customer, an optional CustomerGroup and a ServiceProvider
 * under a BaseRole, tagged with a relationType string. All five links are many-to-one joins, so
 * many relations may point at the same user, customer or role. Older owner and object references,
 * each a ClassName entity plus a numeric id, stay mapped to their original columns through
 * deprecated accessors that neither constructor fills. resourceId follows the same lazy rule as in
 * BaseRole.
 */
package no.fenreza.security.jpa;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerGroup;
import no.fenreza.findit.domain.CustomerGroupImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUser;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.ServiceProvider;
import no.fenreza.findit.domain.ServiceProviderImpl;

@Entity
@javax.persistence.Table(name = "relation")
public class Relation {

    private Long id;
    private String resourceId;
    private Customer customer;
    private CustomerGroup customerGroup;
    private FinditUser user;
    private ServiceProvider serviceProvider;
    private BaseRole role;
    private String relationType;
    private ClassName ownerClass;
    private Long ownerId;
    private ClassName objectClass;
    private Long objectId;
    
    public Relation() {
    }

    /**
     * Leaves customerGroup null; use the six-argument form to set it. id is generated on persist,
     * and resourceId on the first getResourceId call in the web application.
     */
    public Relation(FinditUser user, Customer customer, ServiceProvider serviceProvider, BaseRole role, String relationType) {
        this.user = user;
        this.customer = customer;
        this.serviceProvider = serviceProvider;
        this.role = role;
        this.relationType = relationType;
    }
    
    public Relation(FinditUser user, Customer customer, CustomerGroup customerGroup, ServiceProvider serviceProvider, BaseRole role, String relationType) {
        this.user = user;
        this.customer = customer;
        this.customerGroup = customerGroup;
        this.serviceProvider = serviceProvider;
        this.role = role;
        this.relationType = relationType;
    }
    
    /**
     * Same rule as BaseRole: when unset, the web application gets a random UUID on the first call
     * and keeps it, and other application types return null.
     */
    public String getResourceId() {
        return 
            resourceId == null ? 
                (Environment.getApplicationType() == Environment.Application.WEB ? 
                    (resourceId = UUID.randomUUID().toString()) : null) : 
                resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Deprecated
    @ManyToOne(targetEntity = ClassName.class)
    @JoinColumn(name = "objectClass")
    public ClassName getObjectClassDeprecated() {
        return objectClass;
    }

    @Deprecated
    public void setObjectClassDeprecated(ClassName objectClass) {
        this.objectClass = objectClass;
    }

    @Deprecated
    @Column(name = "objectId")
    public Long getObjectIdDeprecated() {
        return objectId;
    }

    @Deprecated
    public void setObjectIdDeprecated(Long objectId) {
        this.objectId = objectId;
    }

    @Deprecated
    @ManyToOne(targetEntity=ClassName.class)
    @JoinColumn(name = "ownerClass")
    public ClassName getOwnerClassDeprecated() {
        return ownerClass;
    }

    @Deprecated
    public void setOwnerClassDeprecated(ClassName ownerClass) {
        this.ownerClass = ownerClass;
    }

    @Deprecated
    @Column(name = "ownerId")
    public Long getOwnerIdDeprecated() {
        return ownerId;
    }

    @Deprecated
    public void setOwnerIdDeprecated(Long ownerId) {
        this.ownerId = ownerId;
    }

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Each association names its concrete Impl class as targetEntity, because JPA needs an entity
     * class rather than the interface type of the field.
     */
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @ManyToOne(targetEntity = CustomerGroupImpl.class)
    public CustomerGroup getCustomerGroup() {
        return customerGroup;
    }

    public void setCustomerGroup(CustomerGroup customerGroup) {
        this.customerGroup = customerGroup;
    }
    
    @ManyToOne(targetEntity = ServiceProviderImpl.class)
    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @ManyToOne(targetEntity = FinditUserImpl.class)
    public FinditUser getUser() {
        return user;
    }

    public void setUser(FinditUser user) {
        this.user = user;
    }

    @ManyToOne(targetEntity = BaseRole.class)
    public BaseRole getRole() {
        return role;
    }

    public void setRole(BaseRole role) {
        this.role = role;
    }

    /**
     * Stored as given with no check, so null or any text is accepted.
     */
    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }
}
