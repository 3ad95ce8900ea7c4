package no.fenreza.cloud.filterstore.devicefilter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.FilterConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This plugin is for using light beacon precise overriding of devices that are
 * GPS devices only, e.g. Tracki tracker. It trusts the tracker GPS position
 * only while the tag is not too far from light beacons. If the tracker at some
 * point(s) in time does not detect the tags and it reports position based on
 * GPS this position will be ignored for some time.
 * <p>
 * This filter requires the content of e.g. the payload to indicate presence of
 * beacon observations in a separate field. This is because the tracker devices
 * cannot send such information automatically.
 * <p>
 * First step can be to trust tracker positions when reported event is
 * "outsideGeofence" e.g. from Tracki.
 */
public class GPSWithBeaconFilter extends DeviceFilter {

	protected final static Logger LOG = LoggerFactory.getLogger(GPSWithBeaconFilter.class);

	public GPSWithBeaconFilter() {
		super("gwb");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {
		FilterConfiguration fc = new FilterConfiguration();

		fc.getConfigurationParameters().put("timeToTrustGPS", "integer");
		fc.getConfigurationParameters().put("accuracyToTrustGPS", "integer");
		fc.getConfigurationDefaults().put("timeToTrustGPS", "600");
		fc.getConfigurationDefaults().put("accuracyToTrustGPS", "10");
		
		fc.addParameter("trustedGpsEvent", "string", "");

		return fc;
	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po) throws Exception {

		if (!this.isEnabled()) {
			return this.returnPotentialObservations(po);
		}

		Map<String, String> extraProperties = po.getObservation().getExtraProperties();
		boolean isBeaconObservation = false;
		boolean isGpsObservation = false;
		// Kept when the observation reports no positive accuracy. Because 50 is above the default
		// trust threshold of 10, such a fix is not trusted on accuracy alone.
		double gpsAccuracy = 50;
		long lastBeaconObservation = 0;
		long now = new Date().getTime();
		double accuracyToTrustGps = 10;
		long timeToTrustGPS = 10 * 60;

		try {
			accuracyToTrustGps = Double.parseDouble(getConfiguration("accuracyToTrustGPS"));
		} catch (Exception e) {
			/* No config found */
		}

		try {
			timeToTrustGPS = Long.parseLong(getConfiguration("timeToTrustGPS"));
		} catch (Exception e) {
			/* No config found */
		} finally {
			// Runs in finally so that the seconds value becomes milliseconds even when the default
			// is kept; 600 gives 600000 ms.
			timeToTrustGPS *= 1000;
		}

		/*
		 * The last beacon. If no beacons are ever present at this tag 0 will be used.
		 */
		try {
			// Epoch milliseconds kept in filter state. A value of "0" or a missing value means no
			// recent beacon, so the elapsed time is very large.
			lastBeaconObservation = Long.parseLong(get("lastBeacon"));
		} catch (Exception e) {

		}

		/*
		 * Only valid observations are evaluated; a GPS position may be made
		 * invalid depending on how recently a beacon was observed.
		 */
		if (po.getObservation().getValid()) {

			if (extraProperties.containsKey("gps.position")) {

				LOG.trace("Filter GWB: is GPS position");
				isGpsObservation = true;

			}

			// Recorded before the geofence check below, which can reset the stored time to 0 for
			// this same observation.
			if (extraProperties.containsKey("beacon")) {

				LOG.trace("Filter GWB: beacon property found, assuming inside beacon area");
				isBeaconObservation = true;
				set("lastBeacon", String.valueOf(now));

				/*
				 * Update this for the rest of the logic here ...
				 */
				lastBeaconObservation = now;
			}

			if (po.getObservation().getAccuracy() != null && po.getObservation().getAccuracy() > 0) {
				gpsAccuracy = po.getObservation().getAccuracy();
			}

			/*
			 * Reading the current transient property.
			 */
			Map<String, String> transientProperties = po.getObservation().getTransientProperties();

			
			/*
			 * First step can be to trust tracker positions when reported event is "outsideGeofence" e.g. from Tracki.
			 */
			if (extraProperties.containsKey("gps.event") && extraProperties.get("gps.event").equals("outsideGeofence")) {

				LOG.trace("Filter GWB: trusted gps event, assuming outside beacon area");
				// An outsideGeofence event resets the beacon state, so this fix and later GPS
				// fixes count as long past any beacon until a new beacon is seen.
				transientProperties.put("gpsTrusted", "YES - gps.event=outsideGeofence");

				/*
				 * Updating last beacon state of this tag to 0
				 */
				set("lastBeacon", "0");

				/* Assume outside beacon area */
				lastBeaconObservation = 0;

			}
			
			// The position stays valid when it carries a beacon, is not a GPS fix, or the last
			// beacon is older than timeToTrustGPS. For example, with the 600 s default, a GPS fix
			// 300 s after a beacon is distrusted.
			if (isBeaconObservation || !isGpsObservation 
					|| (now - lastBeaconObservation > timeToTrustGPS)) {

				if (LOG.isTraceEnabled())
					LOG.trace("Filter GWB: (now - lastBeaconObservation > timeToTrustGPS) " + now + " " + lastBeaconObservation + " " + timeToTrustGPS);
			} else {

				if (LOG.isTraceEnabled())
					LOG.trace("Filter GWB: (now - lastBeaconObservation <= timeToTrustGPS) " + now + " " + lastBeaconObservation + " " + timeToTrustGPS);
				
				/*
				 * Stop trusting GPS period. Default will be to ignore position, until alternative trust is found.
				 */
				transientProperties.put("gpsTrusted", "NO - tooLittleTimeSinceBeaconPosition (" + (now - lastBeaconObservation) + "<=" + timeToTrustGPS + ")");

				// Invalid by default from here on. The branches below can restore validity: a
				// trustedGpsEvent match is checked first, then accuracy.
				po.getObservation().setValid(false);
				

				/*
				 * Enforcing valid observation without beacons when a specific message has come from the tracker
				 */
				if (getConfiguration("trustedGpsEvent") != null && !getConfiguration("trustedGpsEvent").isEmpty()
						&& simpleEventMatch(po, getConfiguration("trustedGpsEvent"))) {
					
					transientProperties.put("gpsTrusted", "YES - trustedGpsEvent=true");					
					po.getObservation().setValid(true);
										
				/*
				 * Enforcing valid observation when the reported accuracy is good enough.
				 * The "accuracy" here will be the tracker reported estimated GPS accuracy.
				 */
				} else if (gpsAccuracy <= accuracyToTrustGps) {

					// Accuracy is the tracker's own estimate; a fix exactly at the threshold is
					// trusted.
					LOG.trace("Filter GWB: accuracy (" + gpsAccuracy + "<=" + accuracyToTrustGps + ")");

					transientProperties.put("gpsTrusted", "YES - accuracy (" + gpsAccuracy + "<=" + accuracyToTrustGps + ")");

					po.getObservation().setValid(true);

				}

			}

			/*
			 * Writing the transient property back.
			 */
			po.getObservation().setTransientProperties(transientProperties);

		}

		// Should not be discarded.
		return this.returnPotentialObservations(po);

	}

}
