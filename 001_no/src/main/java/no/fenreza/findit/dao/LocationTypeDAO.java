/*
 * Declares location type lookups by owner and by owner plus name, and deletion of all of one
 * owner's types, on top of generic CRUD keyed by Long.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.LocationTypeImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface LocationTypeDAO extends GenericDAO<LocationTypeImpl, Long> {

    Set<LocationTypeImpl> findByOwner(CustomerImpl owner);

    void deleteAllByOwner(CustomerImpl owner);

    LocationTypeImpl findByOwnerAndName(CustomerImpl owner, String name);

}
