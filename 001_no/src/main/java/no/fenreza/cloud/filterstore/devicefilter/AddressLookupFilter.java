/*
 * Fills in addresses for positions and observations through the address lookup service. A lookup
 * failure is recorded as an "addressFilter" transient property instead of failing the filter. The
 * observation path also reads calendar event values and keeps a time-bounded override in filter
 * state ("override", "text", "start", "end"). While the override is active, its text is prepended
 * to the observation's textual address.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.Location;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.services.AddressLookupService;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressLookupFilter extends DeviceFilter
{
	protected static final Logger LOG = LoggerFactory.getLogger(AddressLookupFilter.class);

	public AddressLookupFilter()
	{
		super("addr");
	}

	@Override
	public FilterConfiguration getDefaultConfiguration()
	{
		return new FilterConfiguration();
	}

	@Override
	public no.fenreza.findit.domain.Position apply(Map<String, Object> intraFilterData, Customer owner, no.fenreza.findit.domain.Position position, Asset asset) throws Exception {
		if(asset.getPositionedBy() != null || asset.getMyValidPosition() == null){
			//position set through another device, or no valid position: skip the address lookup
			return position;
		}

		AddressLookupService lookup = ServiceFactory.createAddressLookupService();
		try
		{
			// Zones are read from the shared intra-filter data under "insideZones" and passed to
			// the lookup as stored.
			List<Location> insideZones = (List<Location>)intraFilterData.get("insideZones");
			lookup.lookupAddress(position, owner, true, true, false, insideZones);
		}
		catch(Exception e)
		{
			// The error message is stored on the position so the failure stays with it, and the
			// position is still returned.
			LOG.error("Failed to get address for position " + lookup + " " + position + " " + asset, e);

			Map<String,String> props = position.getTransientProperties();
			props.put("addressFilter", e.getMessage());
			position.setTransientProperties(props);
		}

		return position;
	}

	/**
	 * In the observation variant the lookup uses the device owner and runs before the override
	 * step, so any override text is prefixed to the looked-up address.
	 */
	@Override
	public List<PotentialObservation> apply(PotentialObservation po) throws Exception
	{
		if(!isEnabled())
			return returnPotentialObservations(po);

		AddressLookupService lookup = ServiceFactory.createAddressLookupService();
		try
		{
			List<Location> insideZones = (List<Location>)po.getIntraFilterData().get("insideZones");
			lookup.lookupAddress(po.getObservation(), getDevice().getOwner(), true, true, false, insideZones);
		}
		catch(Exception e)
		{
			LOG.error("Failed to get address for position " + lookup + " " + po + " " + getDevice(), e);

			Map<String,String> props = po.getObservation().getTransientProperties();
			props.put("addressFilter", e.getMessage());
			po.getObservation().setTransientProperties(props);
		}

		try{
			//check if we can replace the address
			String userDefinedDescription = null;
			String userDefinedAddress = null;
			Date overrideFrom = null;
			Date overrideUntil = null;
			boolean stopOverride = false;

			// Null values are skipped, and for repeated keys the last value wins; only the action
			// value "finishActive" ends an override.
			for(Pair<String,String> kv : po.getObservedValues())
			{
				if(kv.getSecond() == null) continue;

				if(kv.getFirst().equalsIgnoreCase("calendarEvent.title"))
				{
					userDefinedDescription = kv.getSecond();
				}
				else if(kv.getFirst().equalsIgnoreCase("calendarEvent.location"))
				{
					userDefinedAddress = kv.getSecond();
				}
				else if(kv.getFirst().equalsIgnoreCase("calendarEvent.from"))
				{
					overrideFrom = parseTime(kv.getSecond());
				}
				else if(kv.getFirst().equalsIgnoreCase("calendarEvent.to"))
				{
					overrideUntil = parseTime(kv.getSecond());
				}
				else if(kv.getFirst().equalsIgnoreCase("calendarEvent.action") && kv.getSecond().equalsIgnoreCase("finishActive"))
				{
					stopOverride = true;
				}
			}

			// One timestamp is used for every comparison below.
			Date now = new Date();
			//make sure that the stop flag is set if the stop time has already been passed and no new override is given
			if(get("override") != null && get("override").equals("true") && now.getTime() > Long.parseLong(get("end"))
					&& !(overrideUntil != null && userDefinedDescription != null)){
				stopOverride = true;
				LOG.debug("Stop adding to address: " + now + " > "+get("end"));
			}

			// Stopping clears all four state values, and no text is added for this observation.
			if(stopOverride)
			{
				set("override", "false");
				set("text", "");
				set("start", "");
				set("end", "");
			}

			else
			{
				// A new override needs both an end time and a title, and its start falls back to
				// now. For example, title "Site visit" with location "Dock 4" gives the text "Site
				// visit, Dock 4".
				if(overrideUntil != null && userDefinedDescription != null)
				{
					String t = userDefinedDescription;
					if(userDefinedAddress != null && !userDefinedAddress.isEmpty())
					{
						t = t + ", " + userDefinedAddress;
					}
					set("override", "true");
					set("text", t);
					set("start", overrideFrom == null ? String.valueOf(now.getTime()) : String.valueOf(overrideFrom.getTime()));
					set("end", String.valueOf(overrideUntil.getTime()));
				}

				// An active override applies only once its start has been reached, and its text is
				// prepended. For example, "Site visit, Dock 4" and "Main St 1" give "Site visit,
				// Dock 4, Main St 1".
				if(get("override")!=null && get("override").equals("true"))
				{
					if(now.getTime() >= Long.parseLong(get("start")))
					{

						String oldTextualPosition = po.getObservation().getTextual();

						if(oldTextualPosition != null && !oldTextualPosition.isEmpty())
						{
							po.getObservation().setTextual(get("text") + ", " + oldTextualPosition);
						}
						else
						{
							po.getObservation().setTextual(get("text"));
						}
					}
				}
			}
		} catch (Exception e){
			// Any failure in the override step, such as an unparsable stored time, is logged and
			// the observation is still returned.
			LOG.error("Failed to override position address " + lookup + " " + po + " " + getDevice(), e);
		}

		return returnPotentialObservations(po);
	}
}
