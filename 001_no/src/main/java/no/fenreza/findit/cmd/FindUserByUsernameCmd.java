package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.FinditUserDAO;
import no.fenreza.findit.domain.FinditUser;

/**
 * Command for finding users by username or by ID
 * @see FinditUser
 * @see FinditUserDAO
 *
 */
public class FindUserByUsernameCmd extends DataAccessCommand
{
	private String username = null;
	private Long id = null;
	private FinditUser user = null;
	
	/**
	 * Constructor for searching by username
	 * @param username Username of the user to find
	 */
	public FindUserByUsernameCmd(String username)
	{
		this.username = username;
		// Assigned before the check, but a failed check aborts construction anyway.
		if (username == null || username.length() == 0) throw new IllegalArgumentException("Username cannot be null or zero length");
	}
	
	/**
	 * Constructor for searching by ID
	 * @param id ID of the user to find
	 */
	public FindUserByUsernameCmd(Long id)
	{
		this.id = id;
	}
	
	/** 
	 * Returns the user found by execute(). 
     * @see FinditUser
	 * @return null if user not found
	 */
	public FinditUser getUser()
	{
		return user;
	}
	
	@Override
	public void execute() throws CommandException
	{
		try
		{
			FinditUserDAO finditUserDAO = daoFactory.getFinditUserDAO();
			// The id wins when set. The Long constructor accepts null, which leads to a username
			// lookup with a null username.
			user = (id != null ? finditUserDAO.findById(id) : finditUserDAO.findByUsername(username));
			
            // Eager load of customer
            if (user != null) user.getCustomer();
		}
		catch(RuntimeException e)
		{
			// Only runtime exceptions are wrapped. The message names the username even for id
			// lookups.
			throw new CommandException("failed to find user with username=" + username, e);
		}		
	}
}
