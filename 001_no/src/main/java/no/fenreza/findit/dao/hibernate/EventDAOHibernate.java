/*
 * Loads the events whose customer property equals the given owner and returns them as a HashSet,
 * which merges entries equal under Event's equals and drops the query order.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.findit.dao.EventDAO;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.Event;

import org.hibernate.criterion.Restrictions;

public class EventDAOHibernate extends GenericHibernateDAO<Event, Long> implements EventDAO {

    @Override
    public Set<Event> findByOwner(CustomerImpl owner) {
        List<Event> list = findByCriteria(Restrictions.eq("customer", owner));
        return new HashSet<>(list);
    }
}
