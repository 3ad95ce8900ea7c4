/*
 * Maps one priced subscription offer through property access: the @Id on a getter makes the
 * provider read and write every column through these getters and setters, so each unannotated
 * getter pair becomes a plain column. Because the provider saves what the resource id getter
 * returns, persisting an offer with no resource id in the WEB application stores a fresh UUID.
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
 * A priced device subscription that a service provider offers; SensorDeviceImpl.subscription
 * points at it.
 */
@Entity
@Table(name = "BILLING_DEVICE_SUBSCRIPTION")
public class BillingDeviceSubscriptionImpl implements BillingDeviceSubscription, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String resourceId;
    private ServiceProviderImpl serviceProvider;
    private String name;
    /**
     * Price and currency are separate nullable columns; nothing here ties a price to a currency or
     * checks either value.
     */
    private Double price;
    private String currency;

    @Override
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
    @ManyToOne
    public ServiceProviderImpl getServiceProvider() {
        return serviceProvider;
    }

    @Override
    public void setServiceProvider(ServiceProviderImpl serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Double getPrice() {
        return price;
    }

    @Override
    public void setPrice(Double price) {
        this.price = price;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
