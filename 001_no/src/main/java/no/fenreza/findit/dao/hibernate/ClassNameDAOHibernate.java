/*
 * Looks up the single ClassName record whose name property equals the given string, using the
 * inherited unique-result criteria helper.
 */
package no.fenreza.findit.dao.hibernate;

import no.fenreza.findit.dao.ClassNameDAO;
import no.fenreza.security.jpa.ClassName;

import org.hibernate.criterion.Restrictions;

public class ClassNameDAOHibernate extends GenericHibernateDAO<ClassName, Long > implements ClassNameDAO {

    @Override
    public ClassName findByClazz(String clazz) {
        return findByCriteriaUniqueResult(Restrictions.eq("name", clazz));
    }
}
