/*
 * Declares generic persistence for indoor locations plus a lookup that returns one owner's indoor
 * locations as a Set.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.IndoorLocationImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface IndoorLocationDAO extends GenericDAO<IndoorLocationImpl, Long> {

	Set<IndoorLocationImpl> findByOwner(CustomerImpl owner);
	
}
