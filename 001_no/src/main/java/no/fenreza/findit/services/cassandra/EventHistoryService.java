/*
 * Declares the history service for events: registering an event either from separate fields or
 * from an Event, and reading events for a list of customers within a time window, filtered by one
 * object id or by a list of them.
 */
package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface EventHistoryService
{
	public void registerEvent(String eventType,
							  String subEvent,
							  Long sourceId,
							  Long customerId,
							  Date time,
							  Long objectId,
							  String objectType,
							  String objectName,
							  String message,
							  String data,
							  UUID uuid);

	/**
	 * Used to register a event in history.
	 */
	public void registerEvent(Event e);

	/**
	 * Get list of events for customerId.
	 */
	public List<Event> getEvents(List<Long> customerIds, Date from, Date to, String event, Long sourceId, Long objectId, String objectType,
								 Map<String, String> options);

	/**
	 * Get list of events for customerId.
	 */
	public List<Event> getEventsWithListOfObjectIds(List<Long> customerIds,
													Date from,
													Date to,
													String event,
													Long sourceId,
													List<Long> objectIds,
													String objectType,
													Map<String, String> options);

	/**
	 * Takes the keyspace, event table name and a single Cassandra node address and port.
	 */
	public void configure(String keyspace, String eventTableName, String cassandraNodeAddress, int cassandraPort);

	public void setTTL(Long ttl);

	boolean isConfigured();
}
