/*
 * A JPA entity whose id is generated on persist and whose other columns are plain strings, stored
 * as given with no check or normalising. The setters marked @Override come from the Address
 * interface, so code holding only that interface can change every text field.
 */
package no.fenreza.security.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import no.fenreza.security.Address;

/**
 * A postal address as plain strings. Accounts hold one, and a location may point at one as its
 * point of interest.
 */
@Entity
@javax.persistence.Table(name = "BaseAddress")
public class BaseAddress implements Address {

    /**
     * Null until the provider generates it on persist.
     */
    private Long id;
    private String name;
    private String country;
    /**
     * Two free address lines; nothing requires the first to be filled before the second.
     */
    private String address1;
    private String address2;
    private String stateProvince;
    private String city;
    /**
     * A String, so leading zeros and letters in postal codes survive.
     */
    private String postalCode;

    /**
     * JPA needs a no-argument constructor to load rows.
     */
    public BaseAddress() {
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
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String getAddress1() {
        return address1;
    }

    @Override
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    @Override
    public String getAddress2() {
        return address2;
    }

    @Override
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    @Override
    public String getStateProvince() {
        return stateProvince;
    }

    @Override
    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
