package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.AssetTypeImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface AssetTypeDAO extends GenericDAO<AssetTypeImpl, Long> {

    Set<AssetTypeImpl> findByOwner(CustomerImpl owner);

    /**
     * Deletes all asset types belonging to an owner.
     *
     * @param owner the owner
     */
    void deleteAllByOwner(CustomerImpl owner);

    /**
     * Returns a single type, so one result per owner and name is assumed.
     */
    AssetTypeImpl findByOwnerAndName(CustomerImpl owner, String name);

}
