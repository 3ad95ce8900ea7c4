package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.FilterConfiguration;

/**
 * This filter deduces an event name from the current contents of a
 * PotentialObservation based on the fields that are present, and sets the
 * "event" field on the object.
 */
public class EventDeductionFilter extends DeviceFilter {

	public EventDeductionFilter() {
		super("evt");
	}	
	
	@Override
	public FilterConfiguration getDefaultConfiguration() {

		FilterConfiguration fc = new FilterConfiguration();		
		fc.setHidden(true);		

		return fc;
	}
	

	@Override
	public List<PotentialObservation> apply(PotentialObservation po) throws Exception {

		if (!this.isEnabled()) {
			return this.returnPotentialObservations(po);
		}
		
		// Builds a space-separated event list. For example, a valid fix with
		// gps.event=buttonPressed and gps.button=2 gives "observation position buttonPressed
		// buttonPressed_2".
		String event = "observation";

		if (po.getObservation().getValid()) {
			event += " position";
		}
		
		if (po.getObservation().getIndoorLocation() != null) {
			event += " indoorPosition";
		}

		Map<String, String> props = po.getObservation().getExtraProperties();

		if (props.get("gps.event") != null) {

			if (props.get("gps.event").equals("buttonPressed")) {

				event += " buttonPressed";

				if (props.get("gps.button") != null) {					
					event += " buttonPressed_" + props.get("gps.button");					
				}
			} else {
				// Any other gps.event value is appended verbatim.
				event += " " + props.get("gps.event");
			}
		}

		if (props.get("event") != null) {

			event += " " + props.get("event");
		}
		
		if (props.get("event.code") != null) {

			event += " " + props.get("event.code");
		}

		po.getObservation().setEvent(event);
		
		// Should not be discarded.
		return this.returnPotentialObservations(po);
	}

}
