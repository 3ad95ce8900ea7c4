package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.LocationDAO;
import no.fenreza.findit.domain.Location;

/**
 * Command for finding a location by ID
 * @see Location
 * @see LocationDAO
 *
 */
public class FindLocationCmd extends DataAccessCommand
{
	private Long locationId = null;
	private Location location = null;
	
	/**
	 * Constructor
	 * @param locationId ID of the location to find
	 */
	public FindLocationCmd(Long locationId)
	{
		// Rejected here so execute() never queries with a null id.
		if (locationId == null) throw new IllegalArgumentException("id cannot be null");
        this.locationId = locationId;
	}
	
	/**
	 * Returns the location with ID given as constructor parameter
	 * @return the location
	 */
	public Location getLocation()
	{
		return location;
	}
	
	@Override
	public void execute() throws CommandException
	{
		try
		{
			LocationDAO locationDao = daoFactory.getLocationDAO();
			location = locationDao.findById(locationId);
			// This not-found exception is caught below and replaced by the generic one, so callers
			// never see this message.
			if (location == null) throw new CommandException("Location with id " + locationId + " not found");
			
			// Eager initialize name
			location.getName();
		}
		catch (Exception e)
		{
			throw new CommandException("failed to find location with id= "+locationId);
		}
	}
}
