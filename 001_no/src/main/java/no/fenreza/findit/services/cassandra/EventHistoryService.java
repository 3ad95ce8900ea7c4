package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Event history: events are registered one at a time and read back by customer, time window and
 * optional filters.
 */
public interface EventHistoryService
{
	public void registerEvent(String eventName,
							  String messageKey,
							  Long customerId,
							  Long providerId,
							  Date timestamp,
							  Long objectId,
							  String objectType,
							  String objectInfo,
							  String data,
							  String data2,
							  UUID uuid);

	/**
	 * Used to register a event in history.
	 */
	public void registerEvent(Event e);

	/**
	 * Get list of events for customerId.
	 */
	public List<Event> getEvents(List<Long> customerIds, Date from, Date to, String messageKey, Long providerId, Long objectId, String objectType,
								 Map<String, String> options);

	/**
	 * Get list of events for customerId.
	 */
	public List<Event> getEventsWithListOfObjectIds(List<Long> customerIds,
													Date from,
													Date to,
													String messageKey,
													Long providerId,
													List<Long> objectIds,
													String objectType,
													Map<String, String> options);

	/**
	 * Same shape as the other history services' configure: keyspace, table name, one contact node
	 * and its port.
	 */
	public void configure(String keyspace, String eventTableName, String cassandraNodeAddress, int cassandraPort);

	public void setTTL(Long ttl);

	boolean isConfigured();
}
