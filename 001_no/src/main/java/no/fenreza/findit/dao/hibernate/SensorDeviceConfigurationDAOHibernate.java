/*
 * Gives sensor device configurations the generic Hibernate DAO operations, keyed by Long, adding
 * nothing.
 */
package no.fenreza.findit.dao.hibernate;

import no.fenreza.findit.dao.SensorDeviceConfigurationDAO;
import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;

public class SensorDeviceConfigurationDAOHibernate extends
		GenericHibernateDAO<SensorDeviceConfigurationImpl, Long> implements
		SensorDeviceConfigurationDAO {

}
