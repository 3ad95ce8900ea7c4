/*
 * Finds a rule template by the pair of its name and version, as a single result.
 */
package no.fenreza.findit.dao.hibernate;

import no.fenreza.findit.dao.RuleTemplateDAO;
import no.fenreza.findit.domain.RuleTemplate;
import no.fenreza.findit.domain.RuleTemplateImpl;

import org.hibernate.criterion.Restrictions;

public class RuleTemplateDAOHibernate extends
		GenericHibernateDAO<RuleTemplateImpl, Long> implements RuleTemplateDAO {

	@Override
	public RuleTemplate findByNameAndVersion(String name, Long version) {
		return findByCriteriaUniqueResult(Restrictions.eq("name", name),
				Restrictions.eq("version", version));
	}

}
