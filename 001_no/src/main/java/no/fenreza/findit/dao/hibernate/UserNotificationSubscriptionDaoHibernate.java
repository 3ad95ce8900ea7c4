/*
 * Finds users' notification subscriptions and keeps only those whose users may see a given
 * customer or asset, based on each user's access restriction merged with those of their user
 * groups. The other methods delete a user's subscriptions and set the expired flag on those
 * sharing a token.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.UserNotificationSubscriptionDAO;
import no.fenreza.findit.domain.AccessRestriction;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetGroup;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.UserGroup;
import no.fenreza.findit.domain.UserNotificationSubscriptionImpl;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class UserNotificationSubscriptionDaoHibernate extends GenericHibernateDAO<UserNotificationSubscriptionImpl, Long>
		implements UserNotificationSubscriptionDAO {

	@Override
	public List<UserNotificationSubscriptionImpl> findByUser(FinditUserImpl user) {
		return findByCriteria(Restrictions.eq("user", user));
	}
	
	@Override
	public List<UserNotificationSubscriptionImpl> findByCustomer(CustomerImpl customer) {
		
		return findByCustomerAndAsset(customer, null);
	
	}

	@Override
	public List<UserNotificationSubscriptionImpl> findByCustomerAndAsset(CustomerImpl customer, Asset asset) {

		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		
		
		// Candidates are subscriptions owned by the customer plus subscriptions of any user with a
		// Relation to that customer; the access check below then narrows them.
		String hql ="FROM UserNotificationSubscriptionImpl AS ps WHERE ps.customer.id = :customerId "
				+ "OR EXISTS(FROM Relation r WHERE r.customer.id = :customerId AND r.user.id = ps.user.id)";
		Query query = session.createQuery(hql);
		query.setLong("customerId", customer.getId());
		
		List<UserNotificationSubscriptionImpl> subs = new ArrayList<UserNotificationSubscriptionImpl>();
		subs.addAll(query.list());
		
		List<UserNotificationSubscriptionImpl> verified = new ArrayList<UserNotificationSubscriptionImpl>();
		for (UserNotificationSubscriptionImpl sub : subs){
			// combine the user's own restriction with those of all its groups
			AccessRestriction access = sub.getUser().getAccessRestriction();
			// A user with no restriction starts from a fresh AccessRestriction before group
			// restrictions are merged in.
			if (access == null)
				access = new AccessRestriction();
			for (UserGroup g : sub.getUser().getUserGroups())
				if (g.getAccessRestriction() != null)
					access = access.merge(g.getAccessRestriction());
			
			// A user not restricted for this customer is kept at once. Otherwise it is kept only
			// if an asset is given and the user may access the asset itself or one of its groups.
			// With a null asset, as from findByCustomer, every restricted user is dropped.
			if(!access.isRestricted(customer.getId())){
				verified.add(sub);
				continue;
			}
			if(asset != null){
				if(access.isAllowedAccess(asset.getId())){
					verified.add(sub);
					continue;
				}
				
				for(AssetGroup ag : asset.getGroups()){
					if(access.isAllowedAccess(ag.getId())){
						verified.add(sub);
						// Stopping at the first allowed group means each subscription is added at
						// most once.
						break;
					}
				}
			}
		}
		
		return verified;	
	}

	@Override
	public void deleteAllByUser(FinditUserImpl user) {
		List<UserNotificationSubscriptionImpl> subs = findByUser(user);
		for (UserNotificationSubscriptionImpl psi : subs){
			delete(psi);
		}
	}

	@Override
	public void updateExpiredByToken(String token, boolean expirationStatus) {
		List<UserNotificationSubscriptionImpl> list = findByCriteria(Restrictions.eq("token", token));
		for (UserNotificationSubscriptionImpl ps : list){
			ps.setExpired(expirationStatus);
			// Every subscription carrying the token is updated, each saved separately.
			saveOrUpdate(ps);
		}
	}

}
