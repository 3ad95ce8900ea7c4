/*
 * Looks up asset-device link entities through the inherited criteria search. Each method matches
 * one association field and excludes rows flagged deleted. The results are copied into a HashSet,
 * so entries that are equal by equals/hashCode collapse and order is lost.
 */
package no.fenreza.findit.dao.hibernate;

import static org.hibernate.criterion.Restrictions.eq;

import java.util.HashSet;
import java.util.Set;

import no.fenreza.findit.dao.AssetDeviceLinkDAO;
import no.fenreza.findit.domain.AssetDeviceLinkImpl;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.PositionProvider;

public class AssetDeviceLinkDAOHibernate extends GenericHibernateDAO<AssetDeviceLinkImpl, Long> implements AssetDeviceLinkDAO {

	@Override
	public Set<AssetDeviceLinkImpl> findByAsset(PositionProvider asset) {
		// Matches the link's asset field against the given provider; the device and customer
		// lookups below work the same way on their own fields.
		return new HashSet<AssetDeviceLinkImpl>(
					findByCriteria(
						eq("asset", asset),
						eq("deleted", false)
					));
	}

	@Override
	public Set<AssetDeviceLinkImpl> findByDevice(PositionProvider device) {
		return new HashSet<AssetDeviceLinkImpl>(
				findByCriteria(
					eq("device", device),
					eq("deleted", false)
				));
	}

	@Override
	public Set<AssetDeviceLinkImpl> findByCustomer(Customer customer) {
		return new HashSet<AssetDeviceLinkImpl>(
				findByCriteria(
						eq("customer", customer),
					eq("deleted", false)
				));	
	}
	
}
