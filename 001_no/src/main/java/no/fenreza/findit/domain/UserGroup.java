/*
 * Declares a user group's resource id, name, description, version, owning customer, member users
 * and access restriction.
 */
package no.fenreza.findit.domain;

import java.util.Set;

public interface UserGroup {

    String getResourceId();
    void setResourceId(String resourceId);

	Set<FinditUser> getUsers();
    String getName();
    String getDescription();
    Long getVersion();
    Customer getOwner();


    AccessRestriction getAccessRestriction();
}
