package no.fenreza.sf.hibernate;

import java.io.Serializable;
import java.util.Collection;

/**
 * Data access common to every entity: load by id, save, delete, flush and list all.
 */
public interface GenericDAO<T, ID extends Serializable> {

    /**
     * @return the entity with this id, or null if there is none
     */
    T findById(ID id);

    T saveOrUpdate(T entity);

    void delete(T entity);

    void flush();

    Collection<T> findAllUnique();
}
