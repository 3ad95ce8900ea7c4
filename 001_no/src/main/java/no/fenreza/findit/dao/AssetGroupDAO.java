/*
 * Declares asset group persistence scoped to an owning customer, with lookups, removal of all of
 * an owner's groups and emptying of one group's assets.
 */
package no.fenreza.findit.dao;

import java.util.List;
import java.util.Set;

import no.fenreza.findit.domain.AssetGroup;
import no.fenreza.findit.domain.AssetGroupImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.util.PaginationData;
import no.fenreza.sf.hibernate.GenericDAO;

public interface AssetGroupDAO extends GenericDAO<AssetGroupImpl, Long> {

	void deleteAllByOwner(CustomerImpl owner);
    void clearAssets(AssetGroupImpl assetGroup);
    Set<AssetGroupImpl> findByOwner(CustomerImpl owner);
   	Set<AssetGroupImpl> findByOwner(CustomerImpl owner, Boolean deleted);
	/**
	 * Returns a List rather than a Set, so the result keeps an order, with paging described by
	 * PaginationData.
	 */
	List<AssetGroupImpl> findByOwner(CustomerImpl owner, PaginationData paginationData);
	/**
	 * Returns the AssetGroup interface, not AssetGroupImpl.
	 */
	AssetGroup findByOwnerAndName(CustomerImpl owner, String name);


}
