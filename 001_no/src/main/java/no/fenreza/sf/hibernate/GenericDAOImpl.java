/*
 * Hibernate data access for one entity type, fixed by the concrete subclass's type argument, which
 * the constructor reads by reflection. Every method goes through the session from setSession, so
 * setSession must be called before any lookup, save, delete or flush. All queries build one
 * Criteria on the entity class with the given restrictions; findAllUnique runs it with none and
 * drops repeats.
 */
package no.fenreza.sf.hibernate;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

/**
 * Hibernate implementation of GenericDAO on the session given by setSession. The entity class is
 * the first type argument of the concrete DAO's generic superclass.
 */
public abstract class GenericDAOImpl<T, ID extends Serializable> implements GenericDAO<T, ID> {

    private final Class<T> persistentClass;
    private Session session;

    @SuppressWarnings("unchecked")
    public GenericDAOImpl() {
        // Works only when the runtime class extends GenericDAOImpl directly with concrete type
        // arguments, e.g. XDAOImpl extends GenericDAOImpl<X, Long> gives X; otherwise the cast
        // throws ClassCastException.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        persistentClass = (Class<T>) type.getActualTypeArguments()[0];
    }

    public void setSession(Session session) {
        this.session = session;
    }

    protected Session getSession() {
        return session;
    }

    @SuppressWarnings("unchecked")
    public T findById(ID id) {
        return (T) getSession().get(persistentClass, id);
    }

    public T saveOrUpdate(T entity) {
        getSession().saveOrUpdate(entity);
        return entity;
    }

    public void delete(T entity) {
        getSession().delete(entity);
    }

    public void flush() {
        getSession().flush();
    }

    public Collection<T> findAllUnique() {
        // The LinkedHashSet drops repeated instances the list may hold while keeping first-seen
        // order.
        return new LinkedHashSet<T>(findByCriteria());
    }

    @SuppressWarnings("unchecked")
    protected List<T> findByCriteria(Criterion... criterion) {
        return createCriteria(criterion).list();
    }

    @SuppressWarnings("unchecked")
    protected T findByCriteriaUniqueResult(Criterion... criterion) {
        // Hibernate's uniqueResult gives null when nothing matches and throws when more than one
        // row does.
        return (T) createCriteria(criterion).uniqueResult();
    }

    private Criteria createCriteria(Criterion... criterion) {
        Criteria crit = getSession().createCriteria(persistentClass);
        // Restrictions are joined with AND; with none, every row of the class matches.
        for (Criterion c : criterion) {
            crit.add(c);
        }
        return crit;
    }
}
