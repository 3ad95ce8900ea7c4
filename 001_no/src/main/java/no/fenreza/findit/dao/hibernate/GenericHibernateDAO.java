package no.fenreza.findit.dao.hibernate;

import java.io.Serializable;

import no.fenreza.sf.hibernate.GenericDAOImpl;

/**
 * Hibernate-specific implementation of a generic data access object (DAO).
 *
 */
public abstract class GenericHibernateDAO<T, ID extends Serializable> 
						    extends GenericDAOImpl<T, ID> {
    
}
