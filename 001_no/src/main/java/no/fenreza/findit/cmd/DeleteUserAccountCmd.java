/*
 * Deletes the user with the given username. If that user equals its customer's account owner, the
 * customer is deleted first. An unknown username is not an error: execute finishes with deleted
 * still false. Any exception is wrapped in a CommandException naming the username.
 */
package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.FinditUserDAO;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;

public class DeleteUserAccountCmd extends DataAccessCommand {

	String username;
	boolean deleted = false;

	public DeleteUserAccountCmd(String username) {
		this.username = username;
	}

	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public void execute() throws CommandException {
		try {
			FinditUserDAO dao = this.daoFactory.getFinditUserDAO();
			FinditUserImpl user = dao.findByUsername(username);
			if (user != null) {
				if (user.getCustomer() != null && user.equals(user.getCustomer().getAccountOwner())){
					daoFactory.getCustomerDAO().delete((CustomerImpl) user.getCustomer());
				}
				dao.delete(user);
				this.deleted = true;
			}
		} catch (Exception e) {
			throw new CommandException("Failed to delete user " + username, e);
		}
	}
}
