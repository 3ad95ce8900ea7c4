/*
 * Extends the generic DAO for sensor devices with lookups by uuid (which can return several), by
 * name within an owner and by owner, owner-wide deletion, a total count, and devices due for
 * filter timeout.
 */
package no.fenreza.findit.dao;

import java.util.List;

import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface SensorDeviceDAO extends GenericDAO<SensorDeviceImpl, Long> {

	public List<SensorDeviceImpl> findByUuid(String uuid);

	public SensorDeviceImpl findByNameAndOwner(String name, CustomerImpl owner);

	public List<SensorDeviceImpl> findByOwner(CustomerImpl owner);
	
	public void deleteAllByOwner(CustomerImpl owner);

	Long countSensorDevices();
	
	public List<SensorDeviceImpl> findAllDueForFilterTimeout();
}
