/*
 * A JPA entity, mapped to the BaseUser table, that holds a user's login data: a generated id,
 * username, password, e-mail address and four status flags. Every value is read and written only
 * through a getter and a setter. The @Override marks show that most of these pairs come from User.
 * The persistence provider reads and fills the same properties.
 */
package no.fenreza.security.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import no.fenreza.security.User;

/**
 * The login of a user: username, password, e-mail address and the account flags. FinditUserImpl
 * holds one through its baseUser link; users are looked up by username and emailAddress.
 */
@Entity
@javax.persistence.Table(name = "BaseUser")
public class BaseUser implements User {

    /**
     * Stays null until the entity is first persisted, when the provider assigns the generated
     * value.
     */
    private Long id;
    private String username;
    private String password;
    private String emailAddress;
    /**
     * A new user starts enabled, with no flag of expiry or lock set.
     */
    private boolean enabled = true;
    /**
     * These three flags start false, the default for a boolean field, so a new user is neither
     * expired nor locked.
     */
    private boolean accountExpired;
    private boolean accountLocked;
    private boolean passwordExpired;

    public BaseUser() {
    }

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public void setEmailAddress(String email) {
        this.emailAddress = email;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isAccountExpired() {
        return accountExpired;
    }

    @Override
    public void setAccountExpired(boolean expired) {
        this.accountExpired = expired;
    }

    @Override
    public boolean isAccountLocked() {
        return accountLocked;
    }

    @Override
    public void setAccountLocked(boolean locked) {
        this.accountLocked = locked;
    }

    @Override
    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    @Override
    public void setPasswordExpired(boolean expired) {
        this.passwordExpired = expired;
    }
}
