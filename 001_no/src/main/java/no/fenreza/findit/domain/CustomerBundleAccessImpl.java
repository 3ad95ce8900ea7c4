/*
 * Links one customer to one bundle as a single row; the bundle's members are then reached through
 * BundleMembershipImpl rows that point at the same bundle.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Gives one customer access to the members of one bundle.
 */
@Entity
@Table(name = "CUSTOMER_BUNDLE_ACCESS")
public class CustomerBundleAccessImpl implements CustomerBundleAccess, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    /**
     * Both relations are typed as interfaces, so targetEntity names the mapped class; the mapping
     * declares no unique constraint over the customer and bundle pair.
     */
    private Customer customer;
    private Bundle bundle;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @ManyToOne(targetEntity = BundleImpl.class)
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
