/*
 * Records one billing event: the customer and service provider it concerns, a uuid, the
 * BillingLogAction taken, when it happened and a numeric value. Extra values come in a string form
 * and a map form through paired accessors.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.Map;

public interface BillingLog {
    Long getId();

    CustomerImpl getCustomer();

    void setCustomer(CustomerImpl customer);

    ServiceProviderImpl getServiceProvider();

    void setServiceProvider(ServiceProviderImpl serviceProvider);

    String getUuid();

    void setUuid(String uuid);

    BillingLogAction getAction();

    void setAction(BillingLogAction action);

    Date getDate();

    void setDate(Date date);

    Long getValue();

    void setValue(Long value);

    void setAdditionalValuesString(String additionalValuesString);

    String getAdditionalValuesString();

    Map<String, String> getAdditionalValues();

    void setAdditionalValues(Map<String, String> additionalValues);
}
