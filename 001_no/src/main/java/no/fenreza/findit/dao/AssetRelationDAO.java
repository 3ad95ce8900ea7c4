/*
 * Declares queries returning every asset relation of a customer as a Set, with the customer given
 * either as the entity or as its Long id.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.AssetRelationImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface AssetRelationDAO extends GenericDAO<AssetRelationImpl, Long> {

    Set<AssetRelationImpl> findAllByCustomer(CustomerImpl customer);

    Set<AssetRelationImpl> findAllByCustomerId(Long customerId);
}
