package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.List;

/**
 * Statistics are kept per customer id and object id. Events are counted, while states are stored
 * as timestamped name/value pairs that fetchStateChanges turns into transitions. When Cassandra is
 * disabled in Environment, the implementation only marks itself configured and stores nothing. Its
 * fetch methods then return zero, an empty list or the supplied default state.
 */
public interface StatisticsCQLService {

	/**
	 * Has the service been configured ?
	 * 
	 * @return true if the service has been successfully configured, otherwise false
	 */
	public boolean isConfigured();

	/**
	 * Store a new event
	 * 
	 * @param date the date of the event
	 * @param event the name/identifier of the event
	 */
	void registerEvent(Date date, String event, Long customerId, Long objectId);

	/**
	 * Count total number of events of a certain type between two dates
	 * 
	 * @param from the date of the first event
	 * @param to the date of the last event
	 * @param event the event name
	 * @return the total number of events (or zero if no events found)
	 */
	long fetchEventCount(Date from, Date to, String event, Long customerId, Long objectId);

	/**
	 * Fetch event counts per hour of the day
	 * 
	 * @param from the date of the first hour
	 * @param to the date of the last hour
	 * @param event the event name
	 * @return a list of counts, sorted by date
	 */
	List<Count> fetchEventCounts(Date from, Date to, String event, Long customerId, Long objectId);
	
	/**
	 * Store the state change of the specified object 
	 */
	void registerState(Date date, String stateName, String stateValue, Long customerId, Long objectId, Long ttl);
	
	/**
	 * Fetch the state changes
	 * 
	 * @param initialStateIfUndefined If there is no state before "from", this default  
	 */
	List<State> fetchStateChanges(Date from, Date to, String stateName, String initialStateIfUndefined, Long customerId, Long objectId);

	/**
	 * 
	 * Fetch the initial state GIVEN A DATE AND A STATE NAME
	 * 
	 *  @param initialStateIfUndefined If there is no state before "from", this default  
	 *  @return the state
	 */
	String fetchInitialState(Date before, String stateName, String initialStateIfUndefined, Long customerId, Long objectId);

	/**
	 * Configure the service
	 * 
	 * @param keyspace the cassandra keyspace
	 * @param counterTableName name of the counter table
	 * 
	 * @param cassandraNodeAddress address to cassandra server
	 * @param cassandraPort port to cassandra server 
	 */
	public void configure(String keyspace, String counterTableName, String stateTableName, String cassandraNodeAddress,  int cassandraPort);

	/**
	 * Set the number of seconds before collected data is removed from cassandra DB
	 * 
	 * @param ttl null to use the default setting
	 */
	public void setTTL(Long ttl);
}
