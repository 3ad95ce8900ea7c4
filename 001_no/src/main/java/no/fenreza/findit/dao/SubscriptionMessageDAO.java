/*
 * Declares storage operations for messages queued under a subscription, grouped as deletions,
 * lookups and status marks. Each message is addressed by a subscription id string and a message id
 * string. The lookups return the SubscriptionMessage interface, while the generic DAO works on the
 * implementation class.
 */
package no.fenreza.findit.dao;

import java.util.Date;
import java.util.List;

import no.fenreza.findit.domain.SubscriptionMessage;
import no.fenreza.findit.domain.SubscriptionMessageImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface SubscriptionMessageDAO extends GenericDAO<SubscriptionMessageImpl, Long> {

    // DELETES

    public void deleteById(Long id);

    public void deleteBySubscriptionId(String subscriptionId);

    public void deleteBySubscriptionIdAndMessageId(String subscriptionId, String messageId);

	/**
	 * There are two deleteByDate overloads: this one is scoped to one subscription, and the next
	 * one has no subscription filter.
	 */
	public void deleteByDate(String subscriptionId, Date date);

    public void deleteByDate(Date date);

    // FINDS

    public SubscriptionMessage findBySubscriptionIdAndMessageId(String subscriptionId, String messageId);

    /**
     * These are paging overloads: this one takes only a limit, and the next one adds an offset.
     */
    public List<SubscriptionMessage> findBySubscriptionId(String subscriptionId, int limit);

    public List<SubscriptionMessage> findBySubscriptionId(String subscriptionId, int offset, int limit);

    public List<SubscriptionMessage> getFirstMessagesInQueue(String subscriptionId, int limit);

    public SubscriptionMessage getMessage(String subscriptionId, String messageId);

    /**
     * Each getMessages overload extends the previous one, first adding an offset and then an
     * ordering column and direction as strings. The delivered and failed parameters are boxed
     * Booleans, so callers can pass null.
     */
    public List<SubscriptionMessage> getMessages(String subscriptionId, String messageId, Date since, int limit, Boolean delivered, Boolean failed);

    public List<SubscriptionMessage> getMessages(String subscriptionId, String messageId, Date since, int limit, Boolean delivered, Boolean failed, int offset);

    public List<SubscriptionMessage> getMessages(String subscriptionId, String messageId, Date since, int limit, Boolean delivered, Boolean failed, int offset, String orderBy, String orderDirection);

    // MARKS

    public void markMessageAsFailed(String subscriptionId, String messageId, Date date, String reason);

    public void markMessageAsDelivered(String subscriptionId, String messageId, Date date, String reason);

    /**
     * Both marks are always cleared. The two flags pick which messages: only delivered ones, only
     * failed ones, both at once, or with both false all of them.
     */
    public void removeMessageMarks(String subscriptionId, String messageId, boolean onlyDelivered, boolean onlyFailed);
}
