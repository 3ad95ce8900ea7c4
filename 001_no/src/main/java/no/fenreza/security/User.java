/*
 * Contract for a login user: username, password and email strings plus enabled, account-expired,
 * locked and password-expired flags. Every flag except enabled has a setter; enabled is read-only
 * through this interface.
 */
package no.fenreza.security;

public interface User {
    public String getUsername();

    public String getPassword();

    public String getEmailAddress();

    public boolean isEnabled();

    public boolean isAccountExpired();

    public boolean isAccountLocked();

    public boolean isPasswordExpired();

    public void setUsername(String username);

    public void setPassword(String password);

    public void setEmailAddress(String email);

    public void setAccountExpired(boolean expired);

    public void setAccountLocked(boolean locked);

    public void setPasswordExpired(boolean expired);
}
