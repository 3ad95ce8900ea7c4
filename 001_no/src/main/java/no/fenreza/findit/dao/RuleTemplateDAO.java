/*
 * Adds to the generic DAO for rule templates a lookup by name and a Long version.
 */
package no.fenreza.findit.dao;

import no.fenreza.findit.domain.RuleTemplate;
import no.fenreza.findit.domain.RuleTemplateImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface RuleTemplateDAO extends GenericDAO<RuleTemplateImpl, Long> {

	RuleTemplate findByNameAndVersion(String name, Long version);

}
