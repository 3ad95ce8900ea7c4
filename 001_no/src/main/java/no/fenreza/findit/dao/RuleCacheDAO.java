/*
 * Extends the generic DAO for rule caches with finding and deleting a rule cache by its owning
 * customer.
 */
package no.fenreza.findit.dao;

import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.RuleCacheImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface RuleCacheDAO extends GenericDAO<RuleCacheImpl, Long> {

	RuleCacheImpl findByOwner(CustomerImpl owner);
	
	void deleteByOwner(CustomerImpl customer);

}
