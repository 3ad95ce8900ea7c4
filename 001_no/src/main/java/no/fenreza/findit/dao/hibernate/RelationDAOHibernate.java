/*
 * Looks up, as a single result, the Relation that links a user to a customer account, limited to
 * relations whose relationType is user_in_account.
 */
package no.fenreza.findit.dao.hibernate;

import no.fenreza.findit.dao.RelationDAO;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.FinditUser;
import no.fenreza.security.jpa.Relation;

import org.hibernate.criterion.Restrictions;

public class RelationDAOHibernate extends GenericHibernateDAO<Relation, Long>
		implements RelationDAO {

	@Override
	public Relation findAllByUserAndCustomer(FinditUser user, Customer customer) {
		Relation r = findByCriteriaUniqueResult(Restrictions.eq("customer",
				customer), Restrictions.eq("user", user), Restrictions.eq(
				"relationType", "user_in_account"));

		return r;
	}
}
