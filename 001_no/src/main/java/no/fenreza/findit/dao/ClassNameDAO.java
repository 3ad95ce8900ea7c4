/*
 * Generic persistence for ClassName records, plus a lookup by the clazz string.
 */
package no.fenreza.findit.dao;

import no.fenreza.security.jpa.ClassName;
import no.fenreza.sf.hibernate.GenericDAO;

public interface ClassNameDAO extends GenericDAO<ClassName, Long> {
    ClassName findByClazz(String clazz);
}
