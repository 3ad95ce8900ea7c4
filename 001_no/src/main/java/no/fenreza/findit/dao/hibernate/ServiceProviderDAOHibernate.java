/*
 * Exposes the generic Hibernate DAO for service providers, keyed by Long, adding no queries.
 */
package no.fenreza.findit.dao.hibernate;

import no.fenreza.findit.dao.ServiceProviderDAO;
import no.fenreza.findit.domain.ServiceProviderImpl;

public class ServiceProviderDAOHibernate extends
		GenericHibernateDAO<ServiceProviderImpl, Long> implements
		ServiceProviderDAO {

}
