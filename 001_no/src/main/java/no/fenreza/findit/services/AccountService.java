/*
 * Contract for creating, deleting and finding user accounts by username; every operation signals
 * failure with ServiceException.
 */
package no.fenreza.findit.services;

import java.util.Map;

import no.fenreza.findit.domain.FinditUser;

public interface AccountService {
  public FinditUser createUserAccount(String username, String password, Map<String, String> userContext) throws ServiceException;
  public boolean deleteUserAccount(String username) throws ServiceException;
  public FinditUser findUserByUsername(String username) throws ServiceException;
}
