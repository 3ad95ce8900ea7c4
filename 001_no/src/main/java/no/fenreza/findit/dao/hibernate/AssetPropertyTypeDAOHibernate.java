/*
 * Hibernate DAO for asset property types, adding nothing to the inherited generic operations.
 */
package no.fenreza.findit.dao.hibernate;

import no.fenreza.findit.dao.AssetPropertyTypeDAO;
import no.fenreza.findit.domain.AssetPropertyTypeImpl;

public class AssetPropertyTypeDAOHibernate
		extends GenericHibernateDAO<AssetPropertyTypeImpl, Long> 
		implements AssetPropertyTypeDAO {

}
