package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.SensorDevice;

/**
 * History of device positions, kept per device and customer.
 */
public interface DeviceHistoryService
{
	/**
	 * Adds position to devices history.
	 */
	public void addObservation(SensorDevice sensorDevice, Position observation);

	/**
	 * Get observations for devices within timestamp interval.
	 */
	public List<Position> getObservations(List<Long> deviceId, Long customerId, Date from, Date to, Map<String, String> options);

	/**
	 * Get device observations for devices within timestamp interval.
	 */
	public List<DeviceHistory> getDeviceHistory(List<Long> deviceId, Long customerId, Date from, Date to, Map<String, String> options);

	/**
	 * Sets up the connection, keyspace and table named here.
	 */
	public void configure(String keyspace, String deviceHistoryTableName, String cassandraNodeAddress, int cassandraPort);

	boolean isConfigured();

}
