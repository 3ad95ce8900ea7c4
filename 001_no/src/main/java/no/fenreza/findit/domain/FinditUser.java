/*
 * Contract for a user account, extending Owner, and FinditUserImpl implements it as a JPA entity.
 * It covers names, language, phone, time zone, the linked Customer, service provider and role, and
 * the User it wraps. It also covers flags for super user, service owner, limited service owner,
 * demo user and notifications, along with confirmation and recovery keys, group membership, access
 * restriction, last login and activity times, a ban date, an external identifier and a user type.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.Set;

import no.fenreza.security.User;
import no.fenreza.security.jpa.BaseRole;

public interface FinditUser extends Owner {
	String getResourceId();
	void setResourceId(String resourceId);
	Boolean getAllowedToBypassInvitations();
	void setAllowedToBypassInvitations(Boolean allowedToBypassInvitations);
	User getBaseUser();
	String getFirstName();
	String getLastName();
	Customer getCustomer();
	FinditUserType getType();
	void setType(FinditUserType finditUserType);
	String getLanguage();
	String getPhoneNumber();
	void setCustomer(Customer c);
	void setLastName(String lastName);
	void setFirstName(String firstName);
	void setLanguage(String lang);
	void setPhoneNumber(String phoneNumber);
	void setConfirmationKey(String key);
	String getConfirmationKey();
	Boolean getSuperUser();
	void setSuperUser(Boolean superUser);
	String getRecoveryKey();
	void setRecoveryKey(String recoveryKey);
	ServiceProvider getServiceProvider();
	BaseRole getServiceOwnerRole();
	Boolean getServiceOwner();
	void setServiceOwner(Boolean serviceOwner);
	String getTimeZone();
	String getServiceOwnerLimitation();
	Boolean getLimitedServiceOwner();
	void setLimitedServiceOwner(Boolean limitedServiceOwner);
	void setDemoUser(Boolean demoUser);
	Boolean getDemoUser();
	void setNotificationsEnabled(Boolean notificationEnabled);
	Boolean getNotificationsEnabled();
	Set<UserGroup> getUserGroups();
	AccessRestriction getAccessRestriction();
	Date getLastLoggedIn();
	Date getLastActivity();
	Date getBannedUntil();
	void setBannedUntil(Date bannedUntil);
	String getExternalIdentifier();
	void setExternalIdentifier(String externalIdentifier);
}
