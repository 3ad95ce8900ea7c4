/*
 * Contract for a postal address record: a name plus country, two address lines, state or province,
 * city and postal code, each read and written as a plain string.
 */
package no.fenreza.security;

public interface Address {
    public void setName(String name);

    public String getName();

    public String getCountry();

    public String getAddress1();

    public String getAddress2();

    public String getStateProvince();

    public String getCity();

    public String getPostalCode();

    public void setCountry(String country);

    public void setAddress1(String address1);

    public void setAddress2(String address2);

    public void setStateProvince(String stateProvince);

    public void setCity(String city);

    public void setPostalCode(String postalCode);

}
