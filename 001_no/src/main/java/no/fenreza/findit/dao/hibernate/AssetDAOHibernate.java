/*
 * Stores assets with Hibernate; each asset carries a soft-delete flag. Every lookup filters on
 * that flag, using false unless the caller passes a value, and the result sets are built from
 * criteria queries. New assets are checked for a name before saving, and owner-wide removal is a
 * single bulk delete. An external id can also be moved onto the assets linked to a device.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashSet;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.dao.DAOException;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.PositionProvider;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class AssetDAOHibernate extends GenericHibernateDAO<AssetImpl, Long>
		implements AssetDAO {

	@Override
	public Set<AssetImpl> findByOwner(CustomerImpl owner) {
		return findByOwner(owner, false);
	}

	@Override
	public Set<AssetImpl> findByOwner(CustomerImpl owner, boolean deleted) {
		Set<AssetImpl> list = new HashSet<>(findByCriteria(
		Restrictions.eq("owner", owner),
		Restrictions.eq("deleted", deleted)));
		return list;
	}

	@Override
	public Set<AssetImpl> findByOwnerForRuleEngine(CustomerImpl owner) {
		// A null excludeFromRuleEngine counts as not excluded, so only assets explicitly set to
		// true are left out.
		Set<AssetImpl> list = new HashSet<>(findByCriteria(
		Restrictions.eq("owner", owner),
		Restrictions.eq("deleted", false),
		Restrictions.or(
		Restrictions.isNull("excludeFromRuleEngine"),
		Restrictions.eq("excludeFromRuleEngine", false))
		));
		return list;
	}

	@Override
	public AssetImpl saveOrUpdate(AssetImpl entity) {
		// Only new assets, whose id is null, must have a name, and an empty string is rejected
		// too; existing assets are updated without this check.
		if (entity.getId() == null) {
			// assert that we must have a name if id is null
			if (entity.getName() == null || entity.getName().length() == 0) {
				throw new DAOException("Entity AssetImpl property name cannot be null");
			}
		}
		
		return super.saveOrUpdate(entity);
	}
	
	@Override
	public AssetImpl findByName(String name) {
		// Matches by name across all owners, among non-deleted assets only.
		return findByCriteriaUniqueResult(
		Restrictions.eq("name", name),
		Restrictions.eq("deleted", false));
	}

	@Override
	public AssetImpl findByOwnerAndName(CustomerImpl owner, String name) {
		return findByOwnerAndName(owner, name, false);
	}

	@Override
	public AssetImpl findByOwnerAndName(CustomerImpl owner, String name, boolean deleted) {
		return findByCriteriaUniqueResult(
		Restrictions.eq("owner", owner),
		Restrictions.eq("name", name),
		Restrictions.eq("deleted", deleted));
	}

	@Override
	public Set<AssetImpl> findByDevice(PositionProvider device) {
		Set<AssetImpl> list = new HashSet<>(findByCriteria(
		Restrictions.eq("positionedBy", device),
		Restrictions.eq("deleted", false)));
		return list;
	}

	@Override
	public void deleteAllByOwner(CustomerImpl owner) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Set<AssetImpl> assets = findByOwner(owner, true);
		assets.addAll(findByOwner(owner, false));
		// The bulk delete has no deleted filter, so it also removes soft-deleted assets, and it
		// bypasses objects already loaded in the session.
		String hql = "delete from AssetImpl where owner_id = :id";
		Query query = session.createQuery(hql);
		query.setLong("id", owner.getId());
		query.executeUpdate();
	}
	
	@Override
	public int updateExternalId(PositionProvider device, String externalId) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Clearing runs first so that the external id ends up only on this device's assets: any
		// asset holding it, deleted or not, gets an empty string. Then each non-deleted asset with
		// a non-deleted link to the device takes the id. For example, if asset A holds "X" and the
		// device is linked to asset B, A becomes "", B gets "X", and the method returns 1, the
		// count from the second update only.
		String cleanExistingHql = "UPDATE AssetImpl as asset SET asset.externalId = ''"
				+ " WHERE asset.externalId = :externalId";
		Query cleanExistingQuery = session.createQuery(cleanExistingHql);
		cleanExistingQuery.setString("externalId", externalId);
		cleanExistingQuery.executeUpdate();
		String updateExternalIdHql = "UPDATE AssetImpl as asset SET asset.externalId = :externalId"
		+ " WHERE asset.deleted = false AND EXISTS("
		+ "from AssetDeviceLinkImpl AS adl "
		+ "WHERE adl.asset.id = asset.id "
		+ "AND adl.device.id = :sensorId AND adl.deleted = false)";
		Query updateExternalIdQuery = session.createQuery(updateExternalIdHql);
		updateExternalIdQuery.setString("externalId", externalId);
		updateExternalIdQuery.setLong("sensorId", device.getId());
		return updateExternalIdQuery.executeUpdate();
	}

    @Override
    public Long countAssets() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		Criteria criteria = session.createCriteria(AssetImpl.class);
		criteria.add(Restrictions.eq("deleted", false));
		criteria.setProjection(Projections.rowCount());
        // The rowCount projection yields a numeric result, which is turned into a Long through its
        // string form.
        return Long.valueOf(criteria.uniqueResult().toString());
    }
	
}
