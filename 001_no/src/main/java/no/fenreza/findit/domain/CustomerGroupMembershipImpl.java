/*
 * Maps one membership row linking a customer to a customer group, with the service provider stored
 * on the row itself as a third foreign key. Property access applies, so a row saved in the WEB
 * application without a resource id is written with a new UUID.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * Puts one customer into one customer group.
 */
@Entity
@Table(name = "CUSTOMER_GROUP_MEMBERSHIP")
public class CustomerGroupMembershipImpl implements CustomerGroupMembership, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String resourceId;
    private Long version;
    /**
     * All three relations are declared as interfaces and name their mapped class through
     * targetEntity, which the provider needs to resolve an interface-typed relation.
     */
    private CustomerGroup customerGroup;
    private Customer customer;
    /**
     * Set independently of customerGroup: nothing here keeps it equal to the group's own service
     * provider, and the mapping declares no unique constraint against the same customer joining a
     * group twice.
     */
    private ServiceProvider serviceProvider;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getResourceId() {
        // WEB gets a random UUID on the first call, which is then kept, other applications null.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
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
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getCustomer() {
        return customer;
    }

    @Override
    public void setCustomer(Customer customer) {
        this.customer = customer;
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
}
