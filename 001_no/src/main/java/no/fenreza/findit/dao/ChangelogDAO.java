/*
 * Not a GenericDAO. Declares reading changelog entries and deleting one customer's entries older
 * than a given date.
 */
package no.fenreza.findit.dao;

import java.util.Date;
import java.util.List;

import no.fenreza.findit.domain.Changelog;
import no.fenreza.findit.domain.Customer;

public interface ChangelogDAO {

    List<Changelog> findChangesSinceRead();

    void deleteOlderThan(Customer customer, Date date);
}
