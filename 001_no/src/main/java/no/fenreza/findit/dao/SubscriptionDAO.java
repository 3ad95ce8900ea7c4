package no.fenreza.findit.dao;

import java.util.List;

import no.fenreza.findit.domain.SubscriptionImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface SubscriptionDAO extends GenericDAO<SubscriptionImpl, Long> {

	/**
	 * Answers whether the customer has any subscription without returning the subscriptions
	 * themselves.
	 */
	public boolean existsByCustomerId(Long customerId);

    /**
     * Find all subscriptions for a customer
     * @param customerId
     */
    public List<SubscriptionImpl> findByCustomerId(Long customerId);

    /**
     * Find all subscriptions for a customer + object id + object type
     * @param customerId
     * @param objectId
     * @param objectType
     */
    public List<SubscriptionImpl> findByCustomerAndObjectIdAndObjectType(
            Long customerId, String objectId, String objectType);

    /**
     * Delete the subscriptions with a given subscriptionId.
     * @param subscriptionId the subscription id to delete
     * @param customerId the id of the customer who owns the subscription
     * @return A list of ids of the subscriptions that were matched
     */
    public List<Long> deleteBySubscriptionId(String subscriptionId, Long customerId);

    /**
     * Find subscription by subscriptionId and customerId
     * @param subscriptionId major key together with customerId
     * @param customerId major key together with subscriptionId
     * @return subscription
     */
    public SubscriptionImpl findByCustomerAndSubscriptionId(Long customerId, String subscriptionId);

    /**
     * Find subscription by subscriptionId
     * @param subscriptionId
     * @return subscription
     */
    public SubscriptionImpl findBySubscriptionId(String subscriptionId);

    /**
     * Takes no customer id, so the match is by protocol type alone. Callers must filter by owner
     * themselves if they need to.
     */
    public List<SubscriptionImpl> findByProtocolType(String protocolType);

}
