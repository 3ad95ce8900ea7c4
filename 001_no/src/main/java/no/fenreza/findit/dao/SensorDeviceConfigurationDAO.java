/*
 * Binds the generic DAO to sensor device configurations keyed by Long ids and adds nothing.
 */
package no.fenreza.findit.dao;

import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface SensorDeviceConfigurationDAO extends
		GenericDAO<SensorDeviceConfigurationImpl, Long> {

}
