package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.FilterConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This filter forces a position to a certain static position. For situations
 * where the asset is not moving, but it's important to see it's position among
 * other assets, e.g. it's tied to an object, system or in-door area.
 */
public class FixedPositionFilter extends DeviceFilter {

	private final static Logger LOG = LoggerFactory.getLogger(FixedPositionFilter.class);

	public FixedPositionFilter() {
		super("fix");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {
		FilterConfiguration fc = new FilterConfiguration();

		fc.getConfigurationParameters().put("pos", "coordinate");
		fc.getConfigurationParameters().put("adr", "string");
		fc.getConfigurationParameters().put("floor", "integer");

		fc.getConfigurationDefaults().put("pos", "");
		fc.getConfigurationDefaults().put("adr", "");
		fc.getConfigurationDefaults().put("floor", "0");

		fc.setEnabled(false);

		return fc;
	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po) throws Exception {

		if (!this.isEnabled()) {
			return this.returnPotentialObservations(po);
		}

		
		
		/*
		 * Overriding some fields
		 */
		try {
			// The coordinate is stored as "lat%lon", e.g. "59.91%10.75". A missing or malformed
			// value is logged and leaves the reported position in place.
			String[] coord = this.getConfiguration("pos").split("%");
			Double lat = Double.valueOf(coord[0].toString());
			Double lon = Double.valueOf(coord[1].toString());
			po.getObservation().setLatitude(lat);
			po.getObservation().setLongitude(lon);
		} catch (Exception e) {
			LOG.error("possible error in fixed position coordinate config", e);
		}

		// A missing or non-numeric floor falls back to 0.
		long floor = 0L;
		try {
			String floorString = this.getConfiguration("floor");
			floor = Long.valueOf(floorString);

		} catch (Exception e) {
			floor = 0L;
		}

		String address = "";
		try {
			
			address = this.getConfiguration("adr");
			
			if (address == null) {
				address = "";				
			} else {
				
				// Any non-null address, even an empty one, overrides the reported address and
				// marks its source.
				address = address.trim();				
				
				/*
				 * In case an address override is used, mark the address
				 * source in a transient property.
				 */
				Map<String, String> trp = po.getObservation().getTransientProperties();
				trp.put("addressSource", "fixedPositionFilter");
				po.getObservation().setTransientProperties(trp);
				
			}
			
		} catch (Exception e) {	
		}

		// These fields are set even when the coordinate could not be parsed. The observation is
		// then marked valid with zero accuracy regardless.
		po.getObservation().setFloor(floor);
		po.getObservation().setAccuracy(0.0);
		po.getObservation().setValid(true);
		po.getObservation().setSpeed(0.0);
		po.getObservation().setTextual("");
		po.getObservation().setAddress(address);
		
		// Should not be discarded.
		return this.returnPotentialObservations(po);
	}

}
