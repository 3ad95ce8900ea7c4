package no.fenreza.security.jpa;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import no.fenreza.security.Account;
import no.fenreza.security.Address;
import no.fenreza.security.User;

/**
 * The account of a customer or a service provider: its name, its address and the user who
 * administers it. The address is saved and deleted with the account; the administrator is not.
 */
@Entity
@javax.persistence.Table(name = "BaseAccount")
public class BaseAccount implements Account {

    private Long id;
    private String name;
    private Address address;
    private User administrator;

    /**
     * JPA needs a no-argument constructor to load rows.
     */
    public BaseAccount() {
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
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    @OneToOne(targetEntity = BaseAddress.class, cascade = CascadeType.ALL)
    public Address getAddress() {
        return address;
    }

    @Override
    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    @ManyToOne(targetEntity = BaseUser.class)
    public User getAdministrator() {
        return administrator;
    }

    @Override
    public void setAdministrator(User administrator) {
        this.administrator = administrator;
    }
}
