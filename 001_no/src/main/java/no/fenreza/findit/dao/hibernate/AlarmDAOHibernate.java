/*
 * Stores alarms with Hibernate: lookups by owner and by user, owner-wide bulk deletion, and
 * acknowledgement. Acknowledging a filtered set queries a customer's open alarms and passes each
 * id to the id-based method. That method resolves the username to a BaseUser and then to its
 * FinditUserImpl, and calls the entity-based method. The entity-based method refuses alarms that
 * need no ack or are already acked. It then checks that the user relates to the alarm's owner or
 * alarm center, directly or through customer groups, and finally stamps and saves the ack fields.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AlarmDAO;
import no.fenreza.findit.domain.AlarmImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.security.jpa.BaseUser;
import no.fenreza.security.jpa.Relation;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmDAOHibernate extends GenericHibernateDAO<AlarmImpl, Long> implements AlarmDAO {
	
	protected static final Logger LOG = LoggerFactory.getLogger(AlarmDAOHibernate.class);

	@Override
	public List<AlarmImpl> findByOwner(CustomerImpl owner) {
		String hql = "select l from AlarmImpl l where owner = :owner";
		Query query = getSession().createQuery(hql);
		query.setParameter("owner", owner);
		return query.list();
	}	
	
	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
		// This bulk delete refers to the owner_id column and bypasses the session, so alarm
		// objects already loaded are not touched. A null owner id fails when setLong unboxes it.
		String hql = "delete from AlarmImpl where owner_id = :id";
		Query query = getSession().createQuery(hql);
		query.setLong("id", owner.getId());
		query.executeUpdate();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<AlarmImpl> findUnacknowledgedAlarmsByOwner(CustomerImpl owner) {
        // Open alarms are those that need an ack and have no acking user; they are listed with the
        // newest lastUpdated first.
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(AlarmImpl.class);
		criteria.add(Restrictions.eq("owner", owner));
		criteria.add(Restrictions.eq("ackNeeded", true));
		criteria.add(Restrictions.isNull("ackedBy"));
		criteria.addOrder(Order.desc("lastUpdated"));
		return criteria.list();
	}
	
	@Override
	public List<AlarmImpl> findByOwnerAndAckNeeded(CustomerImpl owner, boolean ackNeeded) {
		// Unlike the open-alarm query, this one matches on the ackNeeded flag alone, whether or
		// not the alarm has already been acked.
		String hql = "select l from AlarmImpl l where owner = :owner and ackNeeded = :ackNeeded";
		Query query = getSession().createQuery(hql);
		query.setParameter("owner", owner);
		query.setParameter("ackNeeded", ackNeeded);
		return query.list();
	}
	
	@Override
	public List<AlarmImpl> findByUser(FinditUserImpl user) {
		String hql = "select l from AlarmImpl l where user = :user";
		Query query = getSession().createQuery(hql);
		query.setParameter("user", user);
		return query.list();
	}
	
	@Override
	public List<AlarmImpl> findByUserAndAckNeeded(FinditUserImpl user, boolean ackNeeded) {
		String hql = "select l from AlarmImpl l where user = :user and ackNeeded = :ackNeeded";
		Query query = getSession().createQuery(hql);
		query.setParameter("user", user);
		query.setParameter("ackNeeded", ackNeeded);
		return query.list();
	}

	/**
	 * Acks every open alarm of the customer that passes the optional filters. It returns the
	 * matched list only when each ack succeeded, and null otherwise; alarms acked before a failure
	 * stay acked and saved. No match gives an empty list, because allAcked starts true.
	 */
	@Override
	public List<AlarmImpl> acknowledgeAlarms(Long customerId, Long deviceOrAssetId,
	 Long level, String alarmType, String alarmZone, String username, String comment, boolean autoAcked) {
		
		boolean allAcked = true;
	
		String hql = "SELECT l from AlarmImpl l "
			+ "WHERE owner.id = :customerId AND ackNeeded = true AND ackedBy IS NULL";	
		
		// A null or empty type or zone, or a null level or id, leaves that filter out. Each clause
		// here must be paired with the identical condition below that binds its parameter, or the
		// query fails on an unbound or unknown name. For example, alarmType "door" and level 3
		// with no other filters append only the alarmType and logLevel clauses.
		if (alarmType != null && !alarmType.isEmpty()) hql += " AND alarmType = :alarmType"; 
		if (alarmZone != null && !alarmZone.isEmpty()) hql += " AND alarmZone = :alarmZone"; 
		if (level != null) hql += " AND logLevel = :level"; 
		// A single id matches either the alarm's asset or its device, so the same named parameter
		// appears twice.
		if (deviceOrAssetId != null) hql += " AND (asset.id = :deviceOrAssetId OR device.id = :deviceOrAssetId)"; 
		
		if (LOG.isTraceEnabled()) LOG.trace("Findit alarms: " + hql);
		
		Query query = getSession().createQuery(hql);
		query.setParameter("customerId", customerId);
		if (alarmType != null && !alarmType.isEmpty()) query.setParameter("alarmType", alarmType);
		if (alarmZone != null && !alarmZone.isEmpty()) query.setParameter("alarmZone", alarmZone);
		if (level != null) query.setParameter("level", level);
		if (deviceOrAssetId != null) query.setParameter("deviceOrAssetId", deviceOrAssetId);
		
		List<AlarmImpl> alarms = query.list();
		for (AlarmImpl alarm : alarms) {
			if (LOG.isTraceEnabled()) LOG.trace("Acking: " + alarm.getId());
			// The ack call runs before the flag is combined, so the remaining alarms are still
			// acked after one of them fails.
			boolean thisAcked = acknowledgeAlarm(alarm.getId(), username, comment, autoAcked) != null;
			allAcked = allAcked && thisAcked;
		}
		return allAcked ? alarms : null;
	}
	
	/**
	 * Finds the alarm by id, then the first BaseUser with that username and the first
	 * FinditUserImpl tied to it. It returns null if either user is missing, and otherwise whatever
	 * the entity overload returns.
	 */
	@Override
	public AlarmImpl acknowledgeAlarm(Long alarmId, String username, String comment, boolean autoAcked) {
		if (LOG.isTraceEnabled()) LOG.trace("acknowledgeAlarms(Long alarmId = " + alarmId + ", String username = " + username + ", String comment = " + comment + ", boolean autoAcked = " + autoAcked + ")");
		AlarmImpl alarm = findById(alarmId);
		BaseUser baseUser = null;
		Query query1 = getSession().createQuery("select bu from BaseUser bu where username = :username");
		query1.setParameter("username", username);		
		List<BaseUser> baseUsers = query1.list();
		if (baseUsers.size() > 0) baseUser = baseUsers.get(0);
		if (baseUser == null) {
			if (LOG.isTraceEnabled()) LOG.trace("Base user not found for username: " + username);
			return null;
		}
		FinditUserImpl finditUser = null;
		Query query2 = getSession().createQuery("select fu from FinditUserImpl fu where baseUser = :baseUser");
		query2.setParameter("baseUser", baseUser);		
		List<FinditUserImpl> finditUsers = query2.list();
		if (finditUsers.size() > 0) finditUser = finditUsers.get(0);
		if (finditUser == null) {
			if (LOG.isTraceEnabled()) LOG.trace("finditUser not found for username: " + username);
			return null;
		}
		return acknowledgeAlarm(alarm, finditUser, comment, autoAcked);
	}

	@Override
	public AlarmImpl acknowledgeAlarm(AlarmImpl alarm, FinditUserImpl user, String comment, boolean autoAcked) {
		if (LOG.isTraceEnabled()) LOG.trace("acknowledgeAlarms(AlarmImpl alarm = " + alarm + ", FinditUserImpl user = " + user + ", String comment = " + comment + ", boolean autoAcked = " + autoAcked + ")");
		// A null result means nothing changed: the alarm needs no ack, is already acked, or the
		// user has no access to it.
		if (!alarm.isAckNeeded()) return null;
	
		if (alarm.getAckedBy() != null) {
			LOG.trace("Alarm {} is already acked", alarm.getId());
			return null;
		}
		
		// In the first access pass, a relation whose customer is the alarm's owner or its alarm
		// center grants access at once. Relations with a customer group are only noted here, for
		// the second pass.
		boolean relationBetweenUserAndAlarm = false;
		boolean hasCustomerGroupRelations = false;
		
		Query query2 = getSession().createQuery("select r from Relation r where user = :user");
		query2.setParameter("user", user);		
		List<Relation> userRelations = query2.list();
		if (userRelations.size() > 0)
			for (Relation r : userRelations) {
				if (r.getCustomer() != null) {
					if (r.getCustomer().getId().equals(alarm.getOwner().getId())) {
						relationBetweenUserAndAlarm = true;
						break;
					}
					if (alarm.getAlarmCenter() != null) {
						if (r.getCustomer().getId().equals(alarm.getAlarmCenter().getId())) {
							relationBetweenUserAndAlarm = true;
							break;			
						}
					}
				}
				if (r.getCustomerGroup() != null) {
					hasCustomerGroupRelations = true;
				}
			}
		
		if (!relationBetweenUserAndAlarm) {
			// Without group relations there is nothing left to check, so the ack is refused.
			if (!hasCustomerGroupRelations) {
				LOG.warn("Alarm id:{} - Could not find relation between user and alarm from customers, no customer groups for user", alarm.getId());
				return null;				
			}
			List<Long> customerGroupIds = new ArrayList<Long>();
			for (Relation r : userRelations) {
				if (r.getCustomerGroup() != null) customerGroupIds.add(r.getCustomerGroup().getId());
			}
			
			// Loads every customer that has a membership in any of the user's groups. For example,
			// if the user relates to group 7 and customer 12 is a member of group 7 and owns the
			// alarm, access is granted.
			Query query3 = getSession().createQuery("SELECT c FROM CustomerImpl c WHERE EXISTS(FROM CustomerGroupMembershipImpl cgm WHERE cgm.customer.id = c.id AND cgm.customerGroup.id IN (:customerGroupIds))");
			query3.setParameter("customerGroupIds", customerGroupIds);		
			List<CustomerImpl> customerAccess = query3.list();
			for (CustomerImpl c : customerAccess) {
				if (c.getId().equals(alarm.getOwner().getId())) {
					relationBetweenUserAndAlarm = true;
					break;
				}
				if (alarm.getAlarmCenter() != null) {
					if (c.getId().equals(alarm.getAlarmCenter().getId())) {
						relationBetweenUserAndAlarm = true;
						break;			
					}
				}
			}
			
			// Neither pass matched the owner or the alarm center, so the ack is refused with a
			// warning.
			if (!relationBetweenUserAndAlarm) {
				LOG.warn("Alarm id:{} - Could not find relation between user and alarm from customer groups or customers", alarm.getId());
				return null;				
			}		
		}
		
		// Records the comment, the acking user and the auto flag, and stamps both the ack time and
		// lastUpdated with the current time before saveOrUpdate persists the alarm.
		alarm.setAckComment(comment);
		alarm.setAckedBy(user);
		alarm.setDateAcked(new Date());
		alarm.setLastUpdated(new Date());
		alarm.setAutoAcked(autoAcked);
		saveOrUpdate(alarm);
		if (LOG.isTraceEnabled()) LOG.trace("Alarm {} acked ", alarm.getId());
		return alarm;
	}
	
}
