/*
 * Carries out account operations by wrapping each request in a command object, running it through
 * the injected CommandHandler and reading the outcome back from that command. setCommandHandler
 * must be called before any operation. Command failures are logged and rethrown as
 * ServiceException with the original exception as cause.
 */
package no.fenreza.findit.services;

import java.util.HashMap;
import java.util.Map;

import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.CommandHandler;
import no.fenreza.findit.cmd.CreateUserAccountCmd;
import no.fenreza.findit.cmd.DeleteUserAccountCmd;
import no.fenreza.findit.cmd.FindUserByUsernameCmd;
import no.fenreza.findit.domain.FinditUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountServiceImpl implements AccountService {
  private static final Logger LOG = LoggerFactory.getLogger(AccountServiceImpl.class);

  /**
   * Set only through setCommandHandler; the no-argument constructor leaves it null.
   */
  CommandHandler commandHandler;

  public AccountServiceImpl() {
  }

  public void setCommandHandler(CommandHandler handler) {
    this.commandHandler = handler;
  }
  public FinditUser createUserAccount(String username, String password, Map<String, String> user) throws ServiceException {
    CreateUserAccountCmd cmd;
    // A null context map is replaced with an empty one, so the command always gets a map.
    if (user==null) {
      user = new HashMap<String, String>();
    }
    try {
      cmd = new CreateUserAccountCmd(username, password, user);
      commandHandler.executeCommand(cmd);
    } catch (Exception e) {
      LOG.error("Failed to create account, exception="+e.toString());
      e.printStackTrace();
      throw new ServiceException("Failed to create account", e);
    }
    // The created user is read from the command after it has run; cmd is always assigned here
    // because the catch block rethrows.
    return cmd.getUser();
  }
  public boolean deleteUserAccount(String username) throws ServiceException {
    boolean deleted = false;
    try {
      DeleteUserAccountCmd cmd = new DeleteUserAccountCmd(username);
      commandHandler.executeCommand(cmd);
      deleted = cmd.isDeleted();
    } catch (CommandException e) {
      LOG.error("Error deleting user account", e);
      throw new ServiceException("Failed to delete account. Se cause.", e);
    }
    return deleted;
  }

  public FinditUser findUserByUsername(String username) throws ServiceException{
    // Stays null unless the command runs; the result is whatever the command reports, so it can
    // still be null.
    FinditUser user = null;
    try {
      FindUserByUsernameCmd cmd = new FindUserByUsernameCmd(username);
      commandHandler.executeCommand(cmd);
      user = cmd.getUser();
    } catch (CommandException e) {
      LOG.error("Error finding user by username", e);
      throw new ServiceException("Failed finding user. Se cause.", e);
    }
    return user;
  }

}
