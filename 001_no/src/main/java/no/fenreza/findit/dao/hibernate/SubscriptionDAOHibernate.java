/*
 * Reads and deletes subscription rows through criteria queries keyed on customer id, subscription
 * id, protocol type and object id/type, using the query helpers inherited from
 * GenericHibernateDAO. Single-row lookups return null unless exactly one row matches, and the
 * delete returns the ids of the rows it removed.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.SubscriptionDAO;
import no.fenreza.findit.domain.SubscriptionImpl;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class SubscriptionDAOHibernate extends GenericHibernateDAO<SubscriptionImpl,Long> implements
SubscriptionDAO {

	
	@SuppressWarnings({ "unchecked"})
	@Override
	public List<SubscriptionImpl> findByCustomerId(Long customerId) {
		return findByCriteria(Restrictions.eq("customerId", customerId));
	}

	
	@Override
	public boolean existsByCustomerId(Long customerId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(SubscriptionImpl.class);
		criteria.add(Restrictions.eq("customerId", customerId));
		criteria.setProjection(Projections.rowCount());
		// The row-count projection yields a single number. It goes through toString so any numeric
		// type Hibernate returns can be parsed, and any count above zero means true.
		return Long.valueOf(criteria.uniqueResult().toString())>0;
		
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<SubscriptionImpl> findByCustomerAndObjectIdAndObjectType(Long customerId, String objectId, String objectType) {
                List<SubscriptionImpl> list = findByCriteria(
		        Restrictions.eq("customerId", customerId),
			Restrictions.like("objectIdsString", "{" + objectId + "}" , MatchMode.ANYWHERE),
			Restrictions.eq("objectType", objectType)
		);
		return list;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public List<SubscriptionImpl> findByProtocolType(String protocolType) {
		return findByCriteria(Restrictions.eq("protocolType", protocolType));
	}

	@SuppressWarnings("unchecked")
	@Override
	public SubscriptionImpl findByCustomerAndSubscriptionId(Long customerId, String subscriptionId) {
		List<SubscriptionImpl> list = findByCriteria(Restrictions.eq("subscriptionId", subscriptionId), Restrictions.eq("customerId",customerId));
		// Zero matches and duplicate matches both give null.
		if(list.size()==1){
			return list.get(0);
		}else{
			return null;
		}
	}

	@Override
	public SubscriptionImpl findBySubscriptionId(String subscriptionId) {
		List<SubscriptionImpl> list = findByCriteria(Restrictions.eq("subscriptionId", subscriptionId));
		if(list.size()==1){
			return list.get(0);
		}else{
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Long> deleteBySubscriptionId(String subscriptionId, Long customerId) {
		List<Long> deleted = new ArrayList<Long>();	
		// Unlike the other lookups, the subscription id here is compared ignoring case, so "ABC"
		// also removes "abc" for the same customer.
		List<SubscriptionImpl> list = findByCriteria(Restrictions.eq("subscriptionId", subscriptionId).ignoreCase(), Restrictions.eq("customerId",customerId));
		// Each matched row is deleted separately and its id recorded; no match returns an empty
		// list.
		for(SubscriptionImpl s : list){
			delete(s);
			deleted.add(s.getId());
		}
		return deleted;
	}
	
	
	

}
