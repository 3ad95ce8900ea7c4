package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.PositionProvider;
import no.fenreza.sf.hibernate.GenericDAO;

/**
 * Data access for assets. Most lookups are scoped to one owning customer.
 */
public interface AssetDAO extends GenericDAO<AssetImpl, Long> {

    Set<AssetImpl> findByOwner(CustomerImpl owner);

    Set<AssetImpl> findByOwner(CustomerImpl owner, boolean deleted);
    
    /**
     * Returns the owner's assets for use by the rule engine.
     *
     * @param owner the owner
     */
    Set<AssetImpl> findByOwnerForRuleEngine(CustomerImpl owner);

    AssetImpl findByOwnerAndName(CustomerImpl owner, String name);

    AssetImpl findByOwnerAndName(CustomerImpl owner, String name, boolean deleted);

    /**
     * One device can be found on several assets, so the result is a set.
     */
    Set<AssetImpl> findByDevice(PositionProvider device);

	/**
	 * Looks up by name alone, with no owner scope, unlike findByOwnerAndName.
	 */
	AssetImpl findByName(String name);

    /**
     * Deletes all assets belonging to an owner.
     *
     * @param owner the owner
     */
    void deleteAllByOwner(CustomerImpl owner);

    /**
     * Updates external id for the asset pointed to by the given provider.
     *
     * @param provider      the configuration of the provider, referred by the asset
     * @param remoteId the remote id
     * @return number of assets updated
     */
    int updateExternalId(PositionProvider provider, String remoteId);

    /**
     * Takes no owner, so the count is not scoped to one customer.
     */
    Long countAssets();
}
