package no.fenreza.cloud.filterstore.devicefilter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.FilterConfiguration;

/**
 * This filter discards an input event based on rules, or simple static pattern
 * matching, i.e. you can choose to ignore all events coming from a certain
 * device having a "gps.event" property (as opposed to full positions).
 */
public class DiscardFilter extends DeviceFilter {

	public DiscardFilter() {
		super("disc");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {

		FilterConfiguration fc = new FilterConfiguration();
		fc.addParameter("ignore", "string", "");
		fc.addParameter("discard", "string", "");
		fc.setEnabled(false);

		return fc;
	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po) throws Exception {

		if (!this.isEnabled()) {			
			return this.returnPotentialObservations(po);
		}
		
		/*
		 * Matching the observation against the configured ignore and discard
		 * patterns.
		 */
		boolean discardObservation = false;
		boolean ignoreObservation = false;
		
		// Both patterns are always evaluated; when both match, discard takes precedence over
		// ignore.
		if (getConfiguration("ignore") != null) {
			ignoreObservation = simpleEventMatch(po, getConfiguration("ignore"));
		}

		if (getConfiguration("discard") != null) {
			discardObservation = simpleEventMatch(po, getConfiguration("discard"));
		}
		
		// A discarded observation yields an empty list, but it still updates the device's
		// last-seen time.
		if (discardObservation) {
			// Touch device instead.
			getDevice().setLastSeen(new Date());			
			return this.returnPotentialObservations();
		} else {
	
			if (ignoreObservation) {
				// Marks the observation persistently and keeps it from the rule engine, while
				// still passing it on down the chain.
				Map<String, String> p = po.getObservation().getPermanentProperties();				
				p.put("_ignoreRules", "true");
				po.getObservation().setPermanentProperties(p);
				po.setDoNotPassOnToRuleEngine(true);
			}
			
			return this.returnPotentialObservations(po);
		}
	
	}

}
