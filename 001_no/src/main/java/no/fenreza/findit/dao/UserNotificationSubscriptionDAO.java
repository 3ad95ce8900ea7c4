/*
 * Extends the generic DAO for users' notification subscriptions with lookups by user, by customer,
 * and by customer together with an asset. It also adds deletion of all of one user's subscriptions
 * and setting the expired flag by token.
 */
package no.fenreza.findit.dao;

import java.util.List;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.UserNotificationSubscriptionImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface UserNotificationSubscriptionDAO extends GenericDAO<UserNotificationSubscriptionImpl, Long> {

	List<UserNotificationSubscriptionImpl> findByUser(FinditUserImpl user);

	List<UserNotificationSubscriptionImpl> findByCustomer(CustomerImpl customer);

	List<UserNotificationSubscriptionImpl> findByCustomerAndAsset(
			CustomerImpl customer, Asset asset);

    void deleteAllByUser(FinditUserImpl user);

	void updateExpiredByToken(String token, boolean expired);
}
