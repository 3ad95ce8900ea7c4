/*
 * Finds which zones a position lies in through the address lookup service. It stores that list
 * under "insideZones" in the per-observation shared map. The Position overload writes to the map
 * it is given and returns the position as passed. The PotentialObservation overload writes to the
 * observation's intra-filter data and passes it on.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.Location;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.services.AddressLookupService;
import no.fenreza.findit.services.ServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsideZoneFilter extends DeviceFilter {

	protected static final Logger LOG = LoggerFactory.getLogger(InsideZoneFilter.class);

	public InsideZoneFilter() {
		super("zone");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {
		return new FilterConfiguration();
	}

	@Override
	public Position apply(Map<String, Object> intraFilterData, Customer owner,
			Position p, Asset asset) throws Exception {
		// Zones are computed only for an asset without positionedBy that has a valid position;
		// otherwise the map is left untouched. This overload does not check isEnabled.
		if ((asset.getPositionedBy() == null) && (asset.getMyValidPosition()!=null)) {
			AddressLookupService lookup = ServiceFactory.createAddressLookupService();
			intraFilterData.put("insideZones", lookup.appendListOfZones(p, owner));
		}	
		return p;
	}
	
	@Override
	public List<PotentialObservation> apply(PotentialObservation po)
			throws Exception {
	
		if (!isEnabled())
			return returnPotentialObservations(po);
			
		AddressLookupService lookup = ServiceFactory.createAddressLookupService();
		// Zones are looked up for the device's owner and replace any earlier "insideZones" entry.
		List<Location> insideZones = lookup.appendListOfZones(po.getObservation(), getDevice().getOwner());
	    po.getIntraFilterData().put("insideZones", insideZones);
	    
		return returnPotentialObservations(po);
	
	}

}
