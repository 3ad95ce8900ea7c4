/*
 * Contract for an account that carries a name, an Address and an administrating User.
 */
package no.fenreza.security;

public interface Account {
    public Address getAddress();

    public User getAdministrator();

    public String getName();

    public void setAddress(Address address);

    public void setAdministrator(User administrator);

    public void setName(String name);
}
