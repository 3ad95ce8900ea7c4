/*
 * Loads the asset relations owned by a customer. It either passes the customer entity to the
 * inherited criteria search or runs HQL on the owner's id, and each way returns a HashSet.
 */
package no.fenreza.findit.dao.hibernate;

import static org.hibernate.criterion.Restrictions.eq;

import java.util.HashSet;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AssetRelationDAO;
import no.fenreza.findit.domain.AssetRelationImpl;
import no.fenreza.findit.domain.CustomerImpl;

import org.hibernate.Query;
import org.hibernate.Session;

public class AssetRelationDAOHibernate extends GenericHibernateDAO<AssetRelationImpl, Long> implements AssetRelationDAO {

	@Override
	public Set<AssetRelationImpl> findAllByCustomer(CustomerImpl owner) {
		return new HashSet<>(
				findByCriteria(
						eq("owner", owner)
				));
	}
	
	@Override
	public Set<AssetRelationImpl> findAllByCustomerId(Long customerId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Navigating ari.owner.id lets callers query with only the id, without loading the
		// customer.
		String hql = "from AssetRelationImpl as ari where ari.owner.id = :ownerId";
		Query query = session.createQuery(hql);
		query.setLong("ownerId", customerId);
		Set<AssetRelationImpl> list = new HashSet<>();
		list.addAll(query.list());
		return list;
	}

}
