package no.fenreza.findit.dao.hibernate;

import no.fenreza.findit.dao.AssetTypePropertyDAO;
import no.fenreza.findit.domain.AssetTypePropertyImpl;

public class AssetTypePropertyDAOHibernate
		extends GenericHibernateDAO<AssetTypePropertyImpl, Long> 
		implements AssetTypePropertyDAO {

}
