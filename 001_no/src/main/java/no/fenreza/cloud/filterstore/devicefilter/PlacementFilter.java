/*
 * Replaces an observation's position with the fixed placement stored for the sensor device. The
 * placement is read by device id through the current Hibernate session. It is applied only when it
 * has an outdoor position or an indoor location. The filter is disabled by default. The
 * single-argument apply always passes observations through unchanged.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;
import java.util.Map;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.SensorDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlacementFilter extends DeviceFilter {

	private static final Logger LOG = LoggerFactory
			.getLogger(PlacementFilter.class);

	public PlacementFilter() {
		super("plac");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {
		FilterConfiguration fc = new FilterConfiguration();
		fc.setEnabled(false);
		return fc;
	}



	@Override
	public List<PotentialObservation> apply(PotentialObservation po, SensorDevice sensorDevice)
			throws Exception {
	
		if (!isEnabled())
			return returnPotentialObservations(po);
	
		// Get placement; the device handed to the filters carries none, so it is read here
		Position placement = (Position) HibernateUtil.getSessionFactory().getCurrentSession()
				.createQuery("select dev.placement from SensorDeviceImpl dev where dev.id = :id")
				.setLong("id", sensorDevice.getId()).uniqueResult();
		
		// A missing placement, or one with neither an outdoor position nor an indoor location,
		// only logs at debug and leaves the observation as it was.
		if (placement != null
				&& (placement.hasOutdoorPosition() || placement
						.hasIndoorLocation())) {
			// Add observation info
			po.getObservation().setLatitude(placement.getLatitude());
			po.getObservation().setLongitude(placement.getLongitude());
			po.getObservation().setFloor(placement.getFloor());
			po.getObservation().setAddress(placement.getAddress());
			po.getObservation().setIndoorLocation(placement.getIndoorLocation());
			// The transient property map is fetched, tagged with addressSource, then set back on
			// the observation.
			Map<String, String> trp = po.getObservation()
					.getTransientProperties();
			trp.put("addressSource", "placementFilter");
			po.getObservation().setTransientProperties(trp);
			po.getObservation().setAccuracy(placement.getAccuracy());
			po.getObservation().setValid(placement.getValid());

			// Speed is forced to zero and textual is emptied, so no earlier value from the
			// measured position remains.
			po.getObservation().setSpeed(0D);

			// Clear textual
			po.getObservation().setTextual("");
		} else
			LOG.debug("Invalid placement position: {}", placement);
			
		
		
		
		return returnPotentialObservations(po);
	
	}
	


	/**
	 * Without a sensor device there is no placement to read, so this overload ignores isEnabled
	 * and returns the observation as is.
	 */
	@Override
	public List<PotentialObservation> apply(PotentialObservation po) {
		// Pass through
		return returnPotentialObservations(po);
	}}
