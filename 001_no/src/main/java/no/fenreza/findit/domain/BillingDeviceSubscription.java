/*
 * Describes a priced device subscription: a service provider typed as the concrete
 * ServiceProviderImpl, a name, a price with its currency, and a resource id.
 */
package no.fenreza.findit.domain;

public interface BillingDeviceSubscription {
    Long getId();

    ServiceProviderImpl getServiceProvider();

    void setServiceProvider(ServiceProviderImpl serviceProvider);

    String getName();

    Double getPrice();

    void setPrice(Double price);

    String getCurrency();

    void setCurrency(String currency);

    String getResourceId();

    void setResourceId(String resourceId);
}
