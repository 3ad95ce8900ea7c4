/*
 * Resolves location tags seen in an observation to a stored indoor location of the device's
 * customer. It copies that location, its name, the tag's coordinates and a source record onto the
 * observation. Tags are tried one at a time against the database, and the first that matches
 * exactly one location wins. A tag matching none or several locations changes nothing, and later
 * tags are still tried.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;
import java.util.Map;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.IndoorLocation;

import org.hibernate.Query;
import org.hibernate.Session;

public class IndoorLocationResolveFilter extends DeviceFilter {

	public IndoorLocationResolveFilter() {
		super("i");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {
		return new FilterConfiguration();
	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po)
			throws Exception {
		if (!isEnabled())
			return returnPotentialObservations(po);

		// Use the first observed location tag that resolves to exactly one indoor location
		Map<String, ObservedTag> properties = findObservedProperties(po, "location");
		if (properties!=null && properties.size()>0) {
			for (ObservedTag p : properties.values()) {
				// Each tag id is matched within the device's customer only.
				List<IndoorLocation> locations = findLocationByCustomerIdAndLocationId(getDevice().getCustomerId(), p.getId());
				
				if (locations !=null && locations.size()==1) {
					IndoorLocation idl = locations.get(0);
					
					po.getObservation().setIndoorLocation(idl);
					po.getObservation().setTextual(idl.getName());
					
					// Only the coordinates the tag actually carries overwrite the observation, so
					// a tag without Z keeps the existing Z.
					if (p.getX() != null)
						po.getObservation().setX(p.getX());
					if (p.getY() != null)
						po.getObservation().setY(p.getY());
					if (p.getZ() != null)
						po.getObservation().setZ(p.getZ());
					
					po.getObservation().setSource("location", idl.getId(), idl.getResourceId(), idl.getName(), 
							            "locationId", idl.getLocationId());
					
					
					// Later tags are skipped, so the result depends on the map's iteration order
					// when several tags resolve.
					break;
				}
			}
				
			
		}
		

		return returnPotentialObservations(po);

	}

	private List<IndoorLocation> findLocationByCustomerIdAndLocationId(
			Long customerId, String locationId) {
		// Uses the session bound to the current context and opens none itself, so the caller must
		// supply that context.
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Locations flagged deleted never match, and the owner clause restricts matches to the
		// given customer.
		String hql = "from IndoorLocationImpl as b where b.locationId = :locationId AND b.deleted = false";
		
		hql += " AND b.owner.id = :customerId ";

		Query query = session.createQuery(hql);
		query.setLong("customerId", customerId);
		query.setString("locationId", locationId);

		// Returns every match, and the caller accepts only a list of size one.
		return query.list();
	}

}
