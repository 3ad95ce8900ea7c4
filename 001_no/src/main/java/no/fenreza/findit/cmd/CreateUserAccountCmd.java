/*
 * Creates a user, a billing address and a customer account from an email, a password and a profile
 * map, then saves the customer before the user so that the saved customer can be linked to the
 * user. The email is used as both the username and the email address. Profile keys are the public
 * constants below. Any key missing from the map falls back to a default: the username for the
 * address and account names, and an empty string for the other address fields. The saved user is
 * read back through getUser after execute.
 */
package no.fenreza.findit.cmd;

import java.io.Serializable;
import java.util.Map;

import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.FinditUser;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.security.Address;

public class CreateUserAccountCmd extends DataAccessCommand implements
        Serializable {

    private static final long serialVersionUID = -8139747600742068195L;
    private String email;
    private String password;
    private Map<String, String> profile;
    private FinditUser user;
    /**
     * These are the keys the profile map may hold; execute only reads ADDRESS_NAME, ACCOUNT_NAME
     * and the address field keys.
     */
    public static String USERNAME = "username";
    public static String EMAIL = "emailAddress"; // same as user.username
    public static String PASSWORD = "password";
    public static String FIRSTNAME = "firstName"; // optional user
    public static String LASTNAME = "lastName";

    public static String ADDRESS_NAME = "addressName"; // optional billing
                                                       // address.name
    public static String ACCOUNT_NAME = "accountName"; // optional customer/company
    public static String ADDRESS1 = "address1"; // optional billing address1
    public static String ADDRESS2 = "address2"; // optional billing address2
    public static String CITY = "city"; // optional billing city
    public static String POSTCODE = "postcode"; // optional billing postcode
    public static String PROVINCE = "province"; // optional billing province
    public static String COUNTRY = "country"; // optional billing country
    /**
     * Default used for address fields that are absent from the profile.
     */
    private static String BLANK = "";

    public CreateUserAccountCmd(String email, String password,
            Map<String, String> profile) {
        super();
        this.email = email;
        this.password = password;
        this.profile = profile;
    }

    @Override
    public void execute() throws CommandException {
        String username = this.email;
        user = DomainFactory.createUser(username, password, email, null);
        Address address = DomainFactory.createAddress(p(profile, ADDRESS_NAME,
                username), p(profile, COUNTRY, BLANK), p(profile, ADDRESS1,
                BLANK), p(profile, ADDRESS2, BLANK), p(profile, PROVINCE, BLANK),
                p(profile, CITY, BLANK), p(profile, POSTCODE, BLANK));
        Customer customer = DomainFactory.createCustomer(user, p(profile,
                ACCOUNT_NAME, username), address);
        // The customer is saved first and the returned instance replaces the local one, so the
        // user is linked to the persisted customer.
        customer = daoFactory.getCustomerDAO().saveOrUpdate(
                (CustomerImpl) customer);
        user.setCustomer(customer);
        user = daoFactory.getFinditUserDAO().saveOrUpdate(
                (FinditUserImpl) user);
    }

    /**
     * Returns the map value whenever the key is present, even if that value is null; only an
     * absent key yields the default. For example, a profile with city mapped to null gives null,
     * not BLANK. The map itself must be non-null, because containsKey is called on it.
     */
    private String p(Map<String, String> prop, String key, String defaultValue) {
        return prop.containsKey(key) ? prop.get(key) : defaultValue;
    }

    public FinditUser getUser() {
        return this.user;
    }
}
