/*
 * Loads asset properties into HashSets. The asset-object lookup uses the inherited criteria
 * search. The id, device-type and identifier lookups run HQL on the current session and add the
 * query's list to a new set, so an empty result gives an empty set rather than null.
 */
package no.fenreza.findit.dao.hibernate;

import static org.hibernate.criterion.Restrictions.eq;

import java.util.HashSet;
import java.util.Set;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AssetPropertyDAO;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetPropertyImpl;

import org.hibernate.Query;
import org.hibernate.Session;

public class AssetPropertyDAOHibernate
		extends GenericHibernateDAO<AssetPropertyImpl, Long> 
		implements AssetPropertyDAO {

	@Override
	public Set<AssetPropertyImpl> findByAsset(Asset asset) {
		// Returns every property of the asset; there is no deleted filter here.
		return new HashSet<AssetPropertyImpl>(
				findByCriteria(
					eq("asset", asset)
				));	
	}

	@Override
	public Set<AssetPropertyImpl> findByAssetId(Long assetId) {
		Set<AssetPropertyImpl> props = new HashSet<AssetPropertyImpl>();
		
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		
		String hql = "from AssetPropertyImpl as aprop where aprop.asset = :assetId";
		Query query = session.createQuery(hql);
		query.setLong("assetId", assetId);
		props.addAll(query.list());
		
		return props;
	}
	
	@Override
	public Set<AssetPropertyImpl> findDevicePropertiesByAssetId(Long assetId) {
		Set<AssetPropertyImpl> props = new HashSet<AssetPropertyImpl>();
		
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		
		// Works like findByAssetId, with an added literal filter that keeps only properties whose
		// type is 'device'.
		String hql = "from AssetPropertyImpl as aprop where aprop.asset = :assetId AND aprop.type = 'device'";
		Query query = session.createQuery(hql);
		query.setLong("assetId", assetId);
		props.addAll(query.list());
		
		return props;
	}
	
	@Override
	public Set<AssetPropertyImpl> findByIdentifier(String identifier) {
		
		Set<AssetPropertyImpl> props = new HashSet<AssetPropertyImpl>();
		
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		
		// Matches the identifier across all assets, so properties of different assets that share
		// one identifier are all returned.
		String hql = "from AssetPropertyImpl as aprop where aprop.identifier = :identifier";
		Query query = session.createQuery(hql);
		query.setString("identifier", identifier);
		props.addAll(query.list());
		
		return props;
	}
}
