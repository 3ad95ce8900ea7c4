/*
 * Copies the extra properties of an observation into the filter's accumulated properties and
 * passes the observation on unchanged. Position, identity, tag and beacon keys are not copied. A
 * disabled filter passes the observation on without copying.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.FilterConfiguration;

public class AccumulatedPropertiesFilter extends DeviceFilter {

	protected AccumulatedPropertiesFilter()
	{
		super("apf");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration()
	{
		FilterConfiguration fc = new FilterConfiguration();
		// The default configuration is marked hidden and adds no parameters.
		fc.setHidden(true);
		return fc;
	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po) throws Exception
	{
		if(!isEnabled()) return returnPotentialObservations(po);
		Map<String, String> properties = po.getObservation().getExtraProperties();

		for(String key : properties.keySet())
		{
			// Prefix tests are case-sensitive while the named keys match in any case, so "Tag.id"
			// is accumulated but "SPEED" is not.
			if(!(key.startsWith("tag.") || key.startsWith("beacon.")
			   || key.equalsIgnoreCase("sensor.alarm") || key.equalsIgnoreCase("sensor.imei")
					|| key.equalsIgnoreCase("sensor.lat") || key.equalsIgnoreCase("sensor.ns")
					|| key.equalsIgnoreCase("sensor.ew") || key.equalsIgnoreCase("sensor.email")
					|| key.equalsIgnoreCase("speed") || key.equalsIgnoreCase("altitude")
					|| key.equalsIgnoreCase("gps.event") || key.equalsIgnoreCase("observationTime")
					|| key.equalsIgnoreCase("uuid") || key.equalsIgnoreCase("longitude")
					|| key.equalsIgnoreCase("latitude") || key.equalsIgnoreCase("gps.event")
					|| key.equalsIgnoreCase("gps.button")) )
			{
				setAccumulatedProperty(key, properties.get(key));
			}
		}

		return returnPotentialObservations(po);
	}

}
