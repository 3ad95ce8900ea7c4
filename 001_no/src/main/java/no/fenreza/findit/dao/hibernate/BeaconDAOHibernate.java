/*
 * Queries and updates beacons that belong to customers. Owner, code and name lookups use the
 * inherited criteria helpers with a deleted-flag filter, either fixed to false or chosen by the
 * caller, and wrap the result in a HashSet. Owner deletion, counting and the error counter work on
 * the current session directly.
 */
package no.fenreza.findit.dao.hibernate;

import static org.hibernate.criterion.Restrictions.eq;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.BeaconDAO;
import no.fenreza.findit.domain.BeaconImpl;
import no.fenreza.findit.domain.CustomerImpl;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class BeaconDAOHibernate
		extends GenericHibernateDAO<BeaconImpl, Long>
		implements BeaconDAO {

	@Override
	public Set<BeaconImpl> findByOwner(CustomerImpl owner) {
		List<BeaconImpl> list = findByCriteria(
				eq("owner", owner),
				eq("deleted", false)
			);	
		return new HashSet<BeaconImpl>(list);
	}
	
	@Override
	public Set<BeaconImpl> findByOwner(CustomerImpl owner, Boolean deleted) {
		List<BeaconImpl> list = findByCriteria(
				eq("owner", owner),
				eq("deleted", deleted)
			);	
		return new HashSet<BeaconImpl>(list);
	}
	
	@Override
	public Set<BeaconImpl> findByOwnerAndCode(CustomerImpl owner, String code, Boolean deleted) {
		List<BeaconImpl> list = findByCriteria(
				eq("owner", owner),
				eq("beaconCode", code),
				eq("deleted", deleted)
			);	
		return new HashSet<BeaconImpl>(list);
	}
	
	@Override
	public Set<BeaconImpl> findByCode(String code, Boolean deleted) {
		// Matches the code across all owners, so the same code registered by several customers
		// yields several beacons.
		List<BeaconImpl> list = findByCriteria(
				eq("beaconCode", code),
				eq("deleted", deleted)
			);	
		return new HashSet<BeaconImpl>(list);
	}
	
	@Override
	public BeaconImpl findByNameAndOwner(String name, CustomerImpl owner) {
		return findByCriteriaUniqueResult(
			eq("owner", owner),
			eq("name", name),
			eq("deleted", false)
		);
	}

	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		String hql = "delete from BeaconImpl where owner_id = :id";
		Query query = session.createQuery(hql);
		query.setLong("id", owner.getId());
		query.executeUpdate();		
	}

	@Override
	public Long countBeacons() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(BeaconImpl.class);
		criteria.add(Restrictions.eq("deleted", false));
		criteria.setProjection(Projections.rowCount());
		// The row-count projection yields one number, converted through its string form into a
		// Long; it counts the non-deleted beacons of every owner.
		return Long.valueOf(criteria.uniqueResult().toString());
	}

	@Override
	public void incrementErrorsOnBeacon(Long beaconId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();

		// Adds one only where the counter already has a value, because null + 1 in SQL stays null;
		// the null case is handled separately below.
		String hql =
				"UPDATE BeaconImpl b SET b.positionErrors = b.positionErrors + 1 " +
						"WHERE b.id = :id AND b.positionErrors IS NOT NULL";
		Query query = session.createQuery(hql);
		query.setLong("id", beaconId);
		query.executeUpdate();

		// Must run after the increment: if run first, a null counter would become 1 and then 2.
		// For example, null becomes 1 and 4 becomes 5, and an unknown id updates nothing.
		String hql2 =
				"UPDATE BeaconImpl b SET b.positionErrors = 1 WHERE b.id = :id AND b.positionErrors IS NULL";
		Query query2 = session.createQuery(hql2);
		query2.setLong("id", beaconId);
		query2.executeUpdate();
	}
	
}
