/*
 * Keeps a per-subscription queue of messages. Bulk HQL statements on the current Hibernate session
 * delete rows or set and clear their delivered and failed marks, while criteria queries read them
 * back in pages. The many-argument getMessages does the reading; its shorter overloads fill in
 * sorting by created ascending and offset 0, and getMessage and getFirstMessagesInQueue are built
 * on them. List results are copied into lists of the SubscriptionMessage interface. The marks
 * written by markMessageAsDelivered and markMessageAsFailed are the same flags that getMessages
 * filters on.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.SubscriptionMessageDAO;
import no.fenreza.findit.domain.SubscriptionMessage;
import no.fenreza.findit.domain.SubscriptionMessageImpl;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SubscriptionMessageDAOHibernate extends GenericHibernateDAO<SubscriptionMessageImpl,Long> implements
SubscriptionMessageDAO {

	
	@Override
	public void deleteById(Long id) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "DELETE FROM SubscriptionMessageImpl as sm where sm.id = :smid )";
		Query query = session.createQuery(hql);
		query.setLong("smid", id);
		query.executeUpdate();
	}

	@Override
	public void deleteBySubscriptionIdAndMessageId(String subscriptionId, String messageId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "DELETE FROM SubscriptionMessageImpl as sm where sm.messageId = :smmid AND sm.subscriptionId = :sid )";
		Query query = session.createQuery(hql);
		query.setString("smmid", messageId);
		query.setString("sid", subscriptionId);
		query.executeUpdate();

	}


	@Override
	public void deleteByDate(String subscriptionId, Date from) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Deletes messages created at or before the given time, inclusive, whereas the overload
		// without a subscription id keeps a message stamped exactly at the cutoff.
		String hql = "DELETE FROM SubscriptionMessageImpl as sm where sm.subscriptionId = :sid AND sm.created <= :fromDate)";
		Query query = session.createQuery(hql);
		query.setString("sid", subscriptionId);
		query.setTimestamp("fromDate", from);
		query.executeUpdate();
	}

	
	@Override
	public void deleteByDate(Date from) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Strictly before the cutoff, across every subscription.
		String hql = "DELETE FROM SubscriptionMessageImpl as sm where sm.created < :fromDate)";
		Query query = session.createQuery(hql);
		query.setTimestamp("fromDate", from);
		query.executeUpdate();
		
	}

	

	@Override
	public void deleteBySubscriptionId(String subscriptionId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "DELETE FROM SubscriptionMessageImpl as sm where sm.subscriptionId = :sid )";
		Query query = session.createQuery(hql);
		query.setString("sid", subscriptionId);
		query.executeUpdate();
		
	}

	@Override
	public List<SubscriptionMessage> findBySubscriptionId(String subscriptionId, int first,int max) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(SubscriptionMessageImpl.class);
		criteria.add(Restrictions.eq("subscriptionId", subscriptionId));
		// Oldest first, so first is an offset into creation order: first 20 with max 10 returns
		// the 21st to 30th oldest.
		criteria.addOrder(Order.asc("created"));
		criteria.setFirstResult(first);
		criteria.setMaxResults(max);
		@SuppressWarnings("unchecked")
		List<SubscriptionMessageImpl> result = criteria.list();
		// A List<SubscriptionMessageImpl> is not a List<SubscriptionMessage> in Java generics, so
		// the rows are copied one by one.
		List<SubscriptionMessage> l = new ArrayList<SubscriptionMessage>();
		for(SubscriptionMessageImpl sm : result){
			l.add(sm);
		}
		return l;
	}

	@Override
	public SubscriptionMessage findBySubscriptionIdAndMessageId(String subscriptionId, String messageId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(SubscriptionMessageImpl.class);
		criteria.add(Restrictions.eq("subscriptionId", subscriptionId));
		criteria.add(Restrictions.eq("messageId", messageId));
		// uniqueResult gives null for no match and throws when more than one row has this pair.
		return (SubscriptionMessageImpl) criteria.uniqueResult();
		
	}
	

	@Override
	public List<SubscriptionMessage> findBySubscriptionId(String subscriptionId, int max) {
		return findBySubscriptionId(subscriptionId, 0, max);
	}
	

	
	@Override
	public List<SubscriptionMessage> getFirstMessagesInQueue(String subscriptionId, int max) {
		// Passing false for both flags keeps only messages that are neither delivered nor failed,
		// oldest first from offset 0.
		return getMessages(subscriptionId, null, null, max, false, false);
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionMessage> getMessages(String subscriptionId, String messageId, Date from, int max, Boolean includeDelivered, Boolean includeFailed, int first, String sortBy, String sortOrder) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		List<SubscriptionMessage> l = new ArrayList<SubscriptionMessage>();
		Criteria criteria = session.createCriteria(SubscriptionMessageImpl.class);
		criteria.add(Restrictions.eq("subscriptionId", subscriptionId));
		// The from bound is exclusive: a message created exactly at from is left out.
		if(from!=null){
			criteria.add(Restrictions.gt("created", from));
		}
		// The Boolean flags are three-way: null adds no filter, true returns only marked messages,
		// false only unmarked ones.
		if(includeDelivered!=null){
			criteria.add(Restrictions.eq("delivered", includeDelivered));
		}
		if(includeFailed!=null){
			criteria.add(Restrictions.eq("failed", includeFailed));
		}
		// A message id turns this into a single-row lookup; sorting, first and max are then
		// ignored.
		if(messageId !=null){
			criteria.add(Restrictions.eq("messageId", messageId));
			criteria.setMaxResults(1);
		}else{
			// Only the exact string "asc" sorts ascending; any other sortOrder, null included,
			// sorts descending. sortBy must name a property of SubscriptionMessageImpl.
			if("asc".equals(sortOrder)){
				criteria.addOrder(Order.asc(sortBy));
			}else{
				criteria.addOrder(Order.desc(sortBy));
			}
			criteria.setFirstResult(first);
			criteria.setMaxResults(max);

		}
		List<SubscriptionMessageImpl> result = criteria.list();
		for(SubscriptionMessageImpl sm : result){
			l.add(sm);
		}
		return l;
	}
	
	@Override
	public List<SubscriptionMessage> getMessages(String subscriptionId, String messageId, Date from, int max, Boolean includeDelivered, Boolean includeFailed, int first) {
		return getMessages(subscriptionId, messageId, from, max, includeDelivered, includeFailed, first, "created", "asc");
	}
	
	@Override
	public List<SubscriptionMessage> getMessages(String subscriptionId, String messageId, Date from, int max, Boolean includeDelivered, Boolean includeFailed) {
		return getMessages(subscriptionId, messageId, from, max, includeDelivered, includeFailed, 0);
	}

	
	@Override
	public SubscriptionMessage getMessage(String subscriptionId, String messageId) {
		 // No date or flag filter is applied, so the message is found whether or not it has been
		 // delivered or failed.
		 List<SubscriptionMessage> l = getMessages(subscriptionId, messageId, null, 1, null, null);
		 if(l.isEmpty()){
			 return null;
		 }else{
			 return l.get(0);
		 }
	}

	
	@Override
	public void markMessageAsFailed(String subscriptionId, String messageId, Date when, String deliveryData) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Sets the failed mark whatever the delivered state and overwrites any earlier delivery
		// data.
		String hql = "UPDATE SubscriptionMessageImpl as message SET message.failed = true, message.failedAt = :timeWhen, message.deliveryData = :deliveryData  WHERE message.subscriptionId = :subscriptionId AND message.messageId = :messageId";
		Query query = session.createQuery(hql);
		query.setString("subscriptionId", subscriptionId);
		query.setString("messageId", messageId);
		query.setString("deliveryData", deliveryData);
		query.setTimestamp("timeWhen", when);
		query.executeUpdate();
	}

	
	@Override
	public void markMessageAsDelivered(String subscriptionId, String messageId, Date when, String deliveryData) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Only messages that are still neither failed nor delivered are touched, so a second call
		// keeps the first deliveredAt. Without a message id, every pending message in the
		// subscription is marked at once.
		String hql =  "UPDATE SubscriptionMessageImpl as message SET message.delivered = true, message.deliveredAt = :timeWhen, message.deliveryData = :deliveryData WHERE message.failed = false AND message.delivered = false AND message.subscriptionId = :subscriptionId" + 
		
				(messageId != null ? " AND message.messageId = :messageId" : "") 
				;
		Query query = session.createQuery(hql);
		query.setString("subscriptionId", subscriptionId);
		// The messageId parameter is bound only when its clause was appended, keeping the bindings
		// in step with the query text.
		if(messageId!=null){
		 query.setString("messageId", messageId);
		}
		query.setString("deliveryData", deliveryData);
		query.setTimestamp("timeWhen", when);
		query.executeUpdate();
		
	}

	@Override
	public void removeMessageMarks(String subscriptionId, String messageId, boolean onlyDelivered, boolean onlyFailed) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// The two flags pick which marked messages are reset. Both true matches only messages both
		// failed and delivered. Only onlyFailed matches failed but undelivered ones. Only
		// onlyDelivered matches delivered but not failed ones. Both false resets every message of
		// the subscription.
		String hql =  "UPDATE SubscriptionMessageImpl as message SET message.delivered = false, message.failed = false, message.deliveredAt = null, message.failedAt = null WHERE message.subscriptionId = :subscriptionId" + 
					(onlyDelivered && onlyFailed ? " AND message.failed = true AND message.delivered = true" : "") +
					(!onlyDelivered && onlyFailed ? " AND message.failed = true AND message.delivered = false" : "") +
					(onlyDelivered && !onlyFailed ? " AND message.failed = false AND message.delivered = true" : "") +
					(!onlyDelivered && !onlyFailed ? "" : "") +
				
				(messageId != null ? " AND message.messageId = :messageId" : "") 
				;
		Query query = session.createQuery(hql);
		query.setString("subscriptionId", subscriptionId);
		if(messageId!=null){
		 query.setString("messageId", messageId);
		}
		query.executeUpdate();
		
	}
}
