package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.AccessTokenDAO;
import no.fenreza.findit.domain.AccessToken;
import no.fenreza.findit.domain.AccessTokenImpl;

/**
 * Command for saving a new or an existing access token
 * @see AccessToken
 *
 */
public class SaveAccessTokenCmd  extends DataAccessCommand
{
	private AccessToken accessToken;
	
	/**
	 * Constructor
	 * @param accessToken An AccessTokenImpl instance to save or update
	 */
	public SaveAccessTokenCmd(AccessToken accessToken)
	{
		this.accessToken = accessToken;
	}
	
	/**
	 * Returns the newly created/updated value token
	 * @return AccessToken from the database
	 */
	public AccessToken getAccessToken()
	{
		// Before execute() this is the argument; afterwards it is the instance returned by the
		// DAO.
		return accessToken;
	}

	@Override
	public void execute() throws CommandException
	{
		AccessTokenDAO dao = daoFactory.getAccessTokenDAO();
				
		// Only AccessTokenImpl instances can be persisted
		if (!(accessToken instanceof AccessTokenImpl))
		{
			// A null token also reaches this branch, and getClass() then throws
			// NullPointerException.
			throw new CommandException("cannot persist class " + accessToken.getClass());
		}
		accessToken = dao.saveOrUpdate((AccessTokenImpl)accessToken);
	}

}
