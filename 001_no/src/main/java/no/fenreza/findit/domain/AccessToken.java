/*
 * Contract for a token carrying a key, an expiration, a command and a user, each readable and
 * settable.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface AccessToken {

	String getKey();

	Date getExpiration();
	
	String getCommand();

	FinditUser getUser();

	void setKey(String uuid);

	void setExpiration(Date d);

	void setCommand(String command);
	
	void setUser(FinditUser user);
	
}
