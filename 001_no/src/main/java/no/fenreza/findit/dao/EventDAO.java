/*
 * Declares generic persistence for Event plus a lookup that returns one owner's events as a Set.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.Event;
import no.fenreza.sf.hibernate.GenericDAO;

public interface EventDAO extends GenericDAO<Event, Long> {

    Set<Event> findByOwner(CustomerImpl owner);

}
