/*
 * Declares persistence for access tokens: lookups by owning user or by key string that return
 * Sets, and bulk deletion of one user's tokens.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.AccessTokenImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface AccessTokenDAO extends GenericDAO<AccessTokenImpl, Long> {
    Set<AccessTokenImpl> findByUser(FinditUserImpl user);

    Set<AccessTokenImpl> findByKey(String key);

    void deleteAllByUser(FinditUserImpl user);
}
