/*
 * Tracks whether a device has gone silent. Each observation that matches the configured heartbeat
 * event pushes the next timeout forward. When timeout() runs, it marks the device as timed out and
 * fires the onTimeout hook. timeout() and apply share a "timeout" state value holding the string
 * "true" or "false". A heartbeat seen while that value is "true" resets it and fires onReturn, and
 * apply returns returnPotentialObservations(po) on every path.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;

import no.fenreza.findit.domain.FilterConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartbeatFilter extends DeviceFilter {

	private static final Logger LOG = LoggerFactory
			.getLogger(HeartbeatFilter.class);

	public HeartbeatFilter() {
		super("hb");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {
		FilterConfiguration fc = new FilterConfiguration();
		// Seconds of silence allowed; the default of 900 becomes 900000 ms in apply.
		fc.addParameter("secondsBeforeTimeout", "integer",
				"900", false, true);		
		fc.addParameter("heartbeatEvent", "string", "");
		fc.setEnabled(false);
		
		fc.getActionHooks().add("onTimeout");
		fc.getActionHooks().add("onReturn");
		return fc;
	}

	@Override
	public void timeout() throws Exception {
		if (LOG.isDebugEnabled()) {
			LOG.debug("HEARTBEAT FILTER: Do timeout thing");
		}
		
		if (!isEnabled())
			return;
		
		// String.valueOf turns a missing value into "null", so an unset flag counts as not timed
		// out.
		boolean isTimeout = String.valueOf(get("timeout"))
				.equalsIgnoreCase("true");
		
		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("HEARTBEAT FILTER: Now "
					+ " isTimeout ").append(isTimeout).toString());
		}

		// Only the first call after a heartbeat fires onTimeout; later calls find "true" and do
		// nothing.
		if (!isTimeout) {
			set("timeout", "true");
			perform("onTimeout");
		} 

	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po)
			throws Exception {
		if (!isEnabled())
			return returnPotentialObservations(po);

		boolean isTimeout = String.valueOf(get("timeout"))
				.equalsIgnoreCase("true");

		// If timeout immediately clear timeout and make a timeout return event
		// otherwise set next timeout to +secondsBeforeTimeout

		long limit = 1000 * Long.parseLong(getConfiguration("secondsBeforeTimeout"));

		if (limit < 0) {
			setNextTimeout(null);  // Never timeout
		}
		
		boolean heartbeatInObs = false;
		if (getConfiguration("heartbeatEvent")!=null && !getConfiguration("heartbeatEvent").isEmpty())
			heartbeatInObs = simpleEventMatch(po,getConfiguration("heartbeatEvent"));			
		
		
		
		if (heartbeatInObs) {
			if (isTimeout) {
				set("timeout", "false");
				perform("onReturn");
			} 
			
			// A zero limit schedules nothing here, and a negative one was already cleared above.
			if (limit > 0)
				setNextTimeout(System.currentTimeMillis() + limit);
		}

		return returnPotentialObservations(po);

	}

}
