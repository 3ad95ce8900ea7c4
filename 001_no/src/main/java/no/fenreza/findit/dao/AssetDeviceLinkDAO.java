/*
 * Declares queries for asset–device link records, each returning a Set. The links are found by the
 * asset side, by the device side or by customer, and both ends are typed PositionProvider.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.AssetDeviceLinkImpl;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.PositionProvider;
import no.fenreza.sf.hibernate.GenericDAO;

public interface AssetDeviceLinkDAO extends GenericDAO<AssetDeviceLinkImpl, Long> {
    
    Set<AssetDeviceLinkImpl> findByAsset(PositionProvider asset);
    
    Set<AssetDeviceLinkImpl> findByDevice(PositionProvider device);
    
    Set<AssetDeviceLinkImpl> findByCustomer(Customer customer);

}
