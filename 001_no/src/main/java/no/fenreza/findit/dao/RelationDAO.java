/*
 * Adds to the generic DAO for security relations one lookup of the relation that links a given
 * user and customer.
 */
package no.fenreza.findit.dao;

import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.FinditUser;
import no.fenreza.security.jpa.Relation;
import no.fenreza.sf.hibernate.GenericDAO;

public interface RelationDAO extends GenericDAO<Relation, Long> {

	Relation findAllByUserAndCustomer(FinditUser user, Customer customer);

}
