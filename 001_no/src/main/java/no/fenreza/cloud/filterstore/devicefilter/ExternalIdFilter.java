package no.fenreza.cloud.filterstore.devicefilter;

import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.services.ServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This filter will look at all incoming observations for a specific device
 * property and set this value as external id on the device, that is, if it has
 * changed since last time. This can be used, for example, to look up a related
 * property in an external system.
 * <p>
 * For a tracker, this id would typically be an IMEI number.
 */
public class ExternalIdFilter extends DeviceFilter {

	protected final static Logger LOG = LoggerFactory.getLogger(ExternalIdFilter.class);

	/**
	 * Kept between calls, so an observation without "externalId" keeps the last value seen.
	 */
	String externalId = null;

	public ExternalIdFilter() {
		super("xid");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration() {

		FilterConfiguration fc = new FilterConfiguration();
		
		fc.addParameter("manual", "boolean", "false");
		fc.addParameter("valueifmanual", "string", "");

		return fc;
	}

	@Override
	public List<PotentialObservation> apply(PotentialObservation po) throws Exception {

		Map<String, String> props = po.getObservation().getExtraProperties();
		
		String manual = this.getConfiguration("manual");
		String valueifmanual = this.getConfiguration("valueifmanual");
		
		LOG.trace("State of manual {} value {}", manual, valueifmanual);
		
		// Manual mode replaces any value from the observation with the configured one, even when
		// that value is empty.
		if ("true".equals(manual))
			externalId = valueifmanual;
		else
			externalId = props.getOrDefault("externalId", externalId);
		
		return this.returnPotentialObservations(po);
	}
	

	@Override
	public void processFilterResult(List<PotentialObservation> filterResult) throws Exception {

		// Nothing is written until some id has been seen or configured.
		if (externalId != null) {

			// Stops at the first observation whose provider update changed a row. A count of 0
			// moves on to the next observation.
			for (PotentialObservation po : filterResult) {

				/*
				 * Updating the external id on the affected asset.
				 */
				int numAffected = ServiceFactory.createDatabaseService().updateAssetExternalId(po.getAffectedProvider(),
						externalId);

				/*
				 * If the External id was successfully found to change, stop
				 * looping.
				 */
				if (numAffected > 0)
					break;
			}

		}

	}

}
