/*
 * Extends the generic DAO for rules with lookup and deletion by owner, lookup by name within an
 * owner, and loading rules from a list of ids.
 */
package no.fenreza.findit.dao;

import java.util.List;
import java.util.Set;

import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.RuleImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface RuleDAO extends GenericDAO<RuleImpl, Long> {

	Set<RuleImpl> findByOwner(CustomerImpl owner);
	
	RuleImpl findByNameAndOwner(String name, CustomerImpl owner);
	
	void deleteAllByOwner(CustomerImpl owner);
	
	List<RuleImpl> findBarebonesFromIds(List<Long> ruleIds);

}
