/*
 * Declares user lookups by phone number, email, username and customer, and deletion by customer or
 * by a list of ids. The phone lookup returns a Set, while email and username each return a single
 * user.
 */
package no.fenreza.findit.dao;

import java.util.List;
import java.util.Set;

import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface FinditUserDAO extends GenericDAO<FinditUserImpl, Long> {
    Set<FinditUserImpl> findByPhoneNumber(String phoneNumber);

    FinditUserImpl findByEmail(String email);

    FinditUserImpl findByUsername(String username);

    List<FinditUserImpl> findByCustomer(CustomerImpl customer);

    void deleteAllByCustomer(CustomerImpl customer);

    void deleteMultiple(List<Long> userIds);
}
