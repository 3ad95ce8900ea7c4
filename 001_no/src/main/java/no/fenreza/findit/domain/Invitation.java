/*
 * Describes an invitation that links a user to a customer, a customer group or a service provider,
 * together with its type, status, role and created and updated timestamps.
 */
package no.fenreza.findit.domain;

import java.util.Date;

import no.fenreza.security.jpa.BaseRole;

public interface Invitation {

    String getResourceId();

    void setResourceId(String resourceId);

    FinditUser getUser();

    void setUser(FinditUser user);

    Customer getCustomer();

    void setCustomer(Customer customer);

    ServiceProvider getServiceProvider();

    void setServiceProvider(ServiceProvider serviceProvider);

    /**
     * InvitationType has one constant for each of the three target references declared in this
     * interface.
     */
    InvitationType getType();

    void setType(InvitationType type);

    InvitationStatus getStatus();

    void setStatus(InvitationStatus status);

    Date getDateCreated();

    void setDateCreated(Date dateCreated);

    Date getDateUpdated();

    void setDateUpdated(Date dateUpdated);

    BaseRole getRole();

    void setRole(BaseRole role);

    CustomerGroup getCustomerGroup();

    void setCustomerGroup(CustomerGroup customerGroup);
}
