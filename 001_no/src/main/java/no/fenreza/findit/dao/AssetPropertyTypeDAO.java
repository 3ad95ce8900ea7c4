/*
 * Adds nothing to GenericDAO for asset property types, which are keyed by Long.
 */
package no.fenreza.findit.dao;

import no.fenreza.findit.domain.AssetPropertyTypeImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface AssetPropertyTypeDAO extends GenericDAO<AssetPropertyTypeImpl, Long> {
}
