package no.fenreza.findit.cmd;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.dao.ServiceProviderDAO;
import no.fenreza.findit.domain.ServiceProvider;

/**
 * Command for finding service providers
 * @see ServiceProvider
 *
 */
public class FindServiceProvidersCmd extends DataAccessCommand
{
	/**
	 * A null id fills providers; a set id fills provider and leaves the list empty.
	 */
	List<ServiceProvider> providers = new ArrayList<ServiceProvider>();
	ServiceProvider provider = null;
	Long id = null;
	
	/**
	 * Constructor leaves ID null
	 */
	public FindServiceProvidersCmd()
	{
	}
	
	/**
	 * Constructor populates ID to allow for only fetching one service provider
	 * @param id ID-field of the service provider to fetch
	 */
	public FindServiceProvidersCmd(Long id)
	{
		this.id = id;
	}
	
	/**
	 * Returns all ServiceProviders found by execute().
	 * @return a list of ServiceProvider instances
	 * @see no.fenreza.findit.domain.ServiceProvider
	 */
	public List<ServiceProvider> getServiceProviders()
	{
		return providers;
	}
	
	/**
	 * Returns a single ServiceProvider by ID. This will be null if id is null or not matching any.
	 * @return one ServiceProvider
	 * @see no.fenreza.findit.domain.ServiceProvider
	 */
	public ServiceProvider getServiceProvider()
	{
		return provider;
	}

	@Override
	public void execute() throws CommandException
	{
		try
		{
			ServiceProviderDAO dao = daoFactory.getServiceProviderDAO();
			// Replacing the list means repeated runs do not accumulate entries.
			if (id == null)
			{
				providers = new ArrayList<ServiceProvider>();
				providers.addAll(dao.findAllUnique());

				// Eager load initialization 
				for (ServiceProvider c : providers)
				{
					// Return values are ignored; reading name and time zone inside the session
					// lets callers use them afterwards.
					c.getName();
					c.getTimeZone();
				}
			}
			else
			{
				provider = dao.findById(id);
			}	
		}
	    catch(Exception e)
	    {
	    	// Any exception is wrapped with its cause kept.
	    	throw new CommandException("failed finding customer(s)", e);
	    }
	}
}
