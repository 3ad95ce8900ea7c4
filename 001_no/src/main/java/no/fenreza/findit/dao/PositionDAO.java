/*
 * Declares position queries over the generic DAO: by sensor device, recent ones within a window in
 * minutes up to a row limit, by observation id, and by customer, code and class.
 */
package no.fenreza.findit.dao;

import java.util.List;

import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface PositionDAO extends GenericDAO<PositionImpl, Long> {

	List<PositionImpl> findAllBySensorDevice(SensorDeviceImpl sensorDevice);

	List<PositionImpl> findRecentBySensorDevice(SensorDeviceImpl sensorDevice,
			int timespanInMinutes, int limit);

	public PositionImpl findPositionByObservationId(Integer observationId);

	public PositionImpl findValidByCustomerIdAndCodeAndClass(Long customerId, String code, String classname);

}
