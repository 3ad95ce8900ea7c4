/*
 * Records hourly event counters and timestamped state values in Cassandra, then reads them back as
 * totals, per-hour counts or lists of state changes. When Environment.getCassandraEnabled() is
 * true, configure must run before any data method, because it sets the cluster, session, keyspace
 * and table-name fields that they all use. When it is false, the data methods return at once, with
 * zero, an empty list or the given default. Each data method reconnects to the stored keyspace if
 * the session has been closed, for example after close(). Writes are sent with executeAsync and
 * not awaited; reads run synchronously.
 */
package no.fenreza.findit.services.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.AlreadyExistsException;
import com.datastax.driver.core.exceptions.InvalidQueryException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.CassandraUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple CQL driver for collecting statistics into a Cassandra Database.
 */
public class StatisticsCQLServiceImpl implements StatisticsCQLService {

	/**
	 * Log facility
	 */
	protected static final Logger LOG = LoggerFactory.getLogger(StatisticsCQLServiceImpl.class);

	/**
	 * Singleton instance
	 */
	private static StatisticsCQLServiceImpl instance = null;


	/**
	 * Default number of seconds messages are kept into the database
	 */
	private static Long DEFAULT_TTL = 60L * 60L * 24L * 30L;

	/**
	 * Written and read inside synchronized methods; once true, configure does nothing more.
	 */
	private boolean configured;

	private Cluster cluster;
	private Session session;
	private String keyspaceName;

	/**
	 * Set by configure and put unquoted into every counter-table CQL statement.
	 */
	public String statisticsCounterTableName;
	
	public String statisticsStateTableName;

	/**
	 * 30 days: 60 * 60 * 24 * 30 = 2,592,000 seconds. Cassandra takes no TTL on a counter update,
	 * so registerEvent does not use it.
	 */
	private Long ttl = DEFAULT_TTL;

	/* (non-Javadoc)
	 * @see StatisticsCQLService#setTTL(java.lang.Long)
	 */
	@Override
	public void setTTL(Long ttl) {
		// Only registerState takes a TTL, and it uses its own parameter rather than this field.
		this.ttl = ttl;
	}

	/* (non-Javadoc)
	 * @see StatisticsCQLService#isConfigured()
	 */
	@Override
	public synchronized boolean isConfigured() {
		return configured;
	}

	/**
	 * Retrieve the singleton instance
	 * 
	 * @return the singleton instance
	 */
	public synchronized static StatisticsCQLServiceImpl getInstance() {
		// getInstance is synchronized, so concurrent first calls still produce a single instance.
		if (instance == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("instantiating Statistics Service");
			}	
			instance = new StatisticsCQLServiceImpl();
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see StatisticsCQLService#configure(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
	 */
	@Override
	public synchronized void configure(String keyspace, String counterTableName, String stateTableName, String cassandraNodeAddress,  int cassandraPort) {

		// With Cassandra disabled the service counts as configured without connecting, so cluster
		// and session stay null.
		if (!Environment.getCassandraEnabled()) {
			configured = true;
			return;
		}

		// A repeated call is ignored, including its arguments; isConfigured re-enters this
		// object's lock, which the JVM allows.
		if (!isConfigured()) {
			statisticsCounterTableName = counterTableName;

			statisticsStateTableName = stateTableName;

			cluster = Cluster.builder().addContactPoint(cassandraNodeAddress).withPort(cassandraPort).build();

			final Metadata metadata = cluster.getMetadata();

			LOG.info("Connected to cluster:" + metadata.getClusterName());		

			// The first session is bound to no keyspace, because the keyspace may not exist yet.
			session = cluster.connect();

			CassandraUtil.createKeySpace(keyspace, session);
			session.close();
			keyspaceName = keyspace;
			// The session is reopened on the keyspace so that the unqualified table names in later
			// CQL resolve; keyspaceName is kept for the reconnects in the data methods.
			session = cluster.connect(keyspace);

			createStateTable(stateTableName);

			createCounterTable(counterTableName);
			configured = true;

			CassandraUtil.printNodes(cluster);

		}
	}



	/**
	 * Clear ALL collected data
	 */
	public void clearKeyspace() {

		if (!Environment.getCassandraEnabled()) {
			return;
		}

		// Returns without error if configure never opened a session.
		if (session == null) {
			return;
		}	

		// Each TRUNCATE has its own try block, so a failure on the counter table does not stop the
		// state table from being cleared.
		try {				
			session.execute("TRUNCATE " + statisticsCounterTableName +";");
		} catch (final InvalidQueryException e) {

			LOG.warn("TRUNCATE " + statisticsCounterTableName + ": " + e.getMessage());				
		}		

		try {
			session.execute("TRUNCATE " + statisticsStateTableName +";");		
		} catch (final InvalidQueryException e) {

			LOG.warn("TRUNCATE " + statisticsStateTableName + ": " + e.getMessage());				
		}		

		LOG.info("Keyspaces cleared: " + statisticsCounterTableName + ", " + statisticsStateTableName);

	}

	/* (non-Javadoc)
	 * @see StatisticsCQLService#registerEvent(java.util.Date, java.lang.String, java.lang.Long, java.lang.Long)
	 */
	@Override
	public void registerEvent(Date date, String event, Long customerId, Long objectId) {

		if (!Environment.getCassandraEnabled()) {
			return;
		}

		// Every event in the same hour lands in the same counter row. Events at 10:05 and 10:55
		// both increment the 10:00 row, which then reads 2.
		final Date dt = getHourOfDay(date);

		final StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append(statisticsCounterTableName);
		sb.append(" SET ");
		// Each call adds exactly one; a counter row is created at 1 on its first increment.
		sb.append("e_counter = e_counter + 1");
		sb.append(" WHERE  ");			
		sb.append("c_id = ");
		sb.append(customerId);
		sb.append(" AND o_id = ");
		sb.append(objectId);
		sb.append(" AND event = '");
		sb.append(CassandraUtil.escape(event));
		sb.append("' AND time = ");
		sb.append(dt.getTime());

		sb.append(" ;");

		if (LOG.isDebugEnabled()) {
			LOG.debug("CQL: " + sb.toString());
		}

		if (session.isClosed()) {
			session = cluster.connect(keyspaceName);
		}		

		session.executeAsync(sb.toString());			
	}

	/* (non-Javadoc)
	 * @see StatisticsCQLService#fetchEventCount(java.util.Date, java.util.Date, java.lang.String, java.lang.Long, java.lang.Long)
	 */
	@Override
	public long fetchEventCount(Date from, Date to, String event, Long customerId, Long objectId) {

		if (!Environment.getCassandraEnabled()) {
			return 0;
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(statisticsCounterTableName);
		sb.append(" WHERE c_id = ");
		sb.append(customerId);
		sb.append(" AND o_id = ");
		sb.append(objectId);			
		sb.append(" AND event = '");
		sb.append(CassandraUtil.escape(event));
		sb.append("' AND time >= ");
		// Both bounds are rounded down to the hour and are inclusive. From 09:30 to 11:10 covers
		// the rows for 09:00, 10:00 and 11:00.
		sb.append(getHourOfDay(from).getTime());
		sb.append(" AND time <=");
		sb.append(getHourOfDay(to).getTime());			
		sb.append(";");

		if (session.isClosed()) {
			session = cluster.connect(keyspaceName);
		}		

		List<Row> rows;
		ResultSet rs;

		rs = session.execute(sb.toString());	
		rows = rs.all();		

		// Stays 0 when no row matches.
		long total = 0L;
		for (final Row row : rows) {
			final long l = row.getLong("e_counter");
			total += l;
		}

		return total;
	}

	/* (non-Javadoc)
	 * @see StatisticsCQLService#fetchEventCounts(java.util.Date, java.util.Date, java.lang.String, java.lang.Long, java.lang.Long)
	 */
	@Override
	public List<Count> fetchEventCounts(Date from, Date to, String event, Long customerId, Long objectId) {

		if (!Environment.getCassandraEnabled()) {
			return new ArrayList<Count>();
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(statisticsCounterTableName);
		sb.append(" WHERE c_id = ");
		sb.append(customerId);
		sb.append(" AND o_id = ");
		sb.append(objectId);			
		sb.append(" AND event = '");
		sb.append(CassandraUtil.escape(event));
		sb.append("' AND time >= ");
		sb.append(getHourOfDay(from).getTime());
		sb.append(" AND time <=");
		sb.append(getHourOfDay(to).getTime());			
		sb.append(";");

		if (session.isClosed()) {
			session = cluster.connect(keyspaceName);
		}	

		List<Row> rows;
		ResultSet rs;

		// With c_id, o_id and event fixed, rows come back in ascending time order, so the list is
		// sorted by hour.
		rs = session.execute(sb.toString());	
		rows = rs.all();		

		final List<Count> counts = new ArrayList<Count>();
		for (final Row row : rows) {
			counts.add(new Count(row.getTimestamp("time"), row.getString("event"), row.getLong("e_counter"), row.getLong("c_id"), row.getLong("o_id")));
		}

		return counts;
	}

	@Override
	public void registerState(Date date, String stateName, String stateValue, Long customerId, Long objectId, Long ttl) {

		if (!Environment.getCassandraEnabled()) {
			return;
		}

		// The '#' is replaced by insertValues with the six values, comma-separated, with the
		// strings quoted and escaped.
		String query = "INSERT INTO " + statisticsStateTableName + " (c_id, o_id, key, time, value, ttl) VALUES (#)";


		// For example, ttl 3600 appends " USING TTL 3600" after the VALUES clause; null leaves out
		// the clause, so the row does not expire.
		if (ttl != null) {
			query += " USING TTL ";	
			query += ttl;			
		}

		query += ";";

		// The exact millisecond time is stored here, not rounded to the hour as event counters
		// are.
		query = CassandraUtil.insertValues(query, customerId, objectId, stateName, date.getTime(), stateValue, ttl);

		LOG.debug("CQL: " + query);

		if (session.isClosed()) {
			session = cluster.connect(keyspaceName);
		}			
		session.executeAsync(query);
	}



	/**
	 * Get a "time stamp" associated with a datehour
	 * 
	 * @param d
	 * @return a date with mm, ss, and ms cleared
	 */
	Date getHourOfDay(Date d) {

		// Uses the default time zone. For example, 14:37:12.345 becomes 14:00:00.000 on the same
		// day.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);

		return calendar.getTime();
	}





	/**
	 * 
	 * Constructs a query to retrieve all state names
	 * 
	 * @param stateName
	 * @param customerId
	 * @param objectId
	 * @return the query so far, without a terminating semicolon
	 */
	private StringBuilder createSelectStateNames(String stateName, Long customerId, Long objectId) {
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(statisticsStateTableName);

		// o_id and key together form the state table's partition key, so the query reads a single
		// partition. The builder has no terminating semicolon so that callers can append time
		// bounds, ordering and a limit.
		sb.append(" WHERE o_id = ");
		sb.append(objectId);		

		sb.append(" AND key = '");
		sb.append(CassandraUtil.escape(stateName));
		sb.append("'");

		return sb;
	}


	
	/**
	 * Retrieve all state names between <from> and <to> (top 1000)
	 * 
	 * @param from
	 * @param to
	 * @param stateName
	 * @param customerId
	 * @param objectId
	 * @return a list of rows (empty if there are no match)
	 */
	private List<Row> getStateNames(Date from, Date to, String stateName, Long customerId, Long objectId) {

		final StringBuilder sb = createSelectStateNames(stateName, customerId, objectId);

		// Both bounds are exclusive here, unlike the inclusive hourly bounds of the counter
		// queries.
		sb.append(" AND time  > ");
		sb.append(from.getTime());

		sb.append(" AND time  < ");
		sb.append(to.getTime());

		// Caps the result at 1000 rows, returned in ascending time order.
		sb.append(" LIMIT 1000;");

		if (session.isClosed()) {
			session = cluster.connect(keyspaceName);
		}			
		final List<Row> rows = session.execute(sb.toString()).all();
		return rows;
	}

	/* (non-Javadoc)
	 * @see StatisticsCQLService#fetchStateChanges(java.util.Date, java.util.Date, java.lang.String, java.lang.String, java.lang.Long, java.lang.Long)
	 */
	@Override
	public List<State> fetchStateChanges(Date from, Date to, String stateName, String initialStateIfUndefined, Long customerId, Long objectId) {

		final List<State> list = new ArrayList<State>();

		if (!Environment.getCassandraEnabled()) {
			return list;
		}		

		// Used only for the debug timing message below.
		final long t = System.currentTimeMillis(); 

		// Seeds the comparison with the last value before the window, so a first row that repeats
		// it is not reported as a change.
		String currentStateName = fetchInitialState(from, stateName, initialStateIfUndefined, customerId, objectId); 

		final List<Row> rows = getStateNames(from, to, stateName, customerId, objectId);

		for (final Row row : rows) {   				
			final String sn = row.getString("value");
			// Only real transitions are kept. With initial "off" and rows on, on, off, two States
			// result: off to on, then on to off.
			if (!sn.equals(currentStateName)) {
				// Each State holds the row's time, the key, the new value and the previous value.
				list.add(new State(row.getTimestamp("time"), row.getString("key"), sn, currentStateName));
				currentStateName = sn;
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("fetch states changes: < " + list.size() + "> changes added in <" + (System.currentTimeMillis() - t) + "> ms");
		}

		return list;
	}


	/* (non-Javadoc)
	 * @see StatisticsCQLService#fetchInitialState(java.util.Date, java.lang.String, java.lang.String, java.lang.Long, java.lang.Long)
	 */
	@Override
	public String fetchInitialState(Date before, String stateName, String initialStateIfUndefined, Long customerId, Long objectId) {

		if (!Environment.getCassandraEnabled()) {
			return initialStateIfUndefined;
		}

		final StringBuilder sb = createSelectStateNames(stateName, customerId, objectId);

		sb.append(" AND time < ");
		sb.append(before.getTime());

		// Descending order with LIMIT 1 returns the newest row strictly before the given date, so
		// the list has at most one element.
		sb.append(" ORDER BY time DESC LIMIT 1;");

		if (LOG.isDebugEnabled()) {
			LOG.debug("CQL: " + sb.toString());
		}

		if (session.isClosed()) {
			session = cluster.connect(keyspaceName);
		}	

		final List<Row> rows1 = session.execute(sb.toString()).all();
		String initialStateName = null;
		if (rows1.size() > 0) {
			initialStateName= rows1.get(rows1.size() - 1).getString("value");
		} 	

		// Falls back to the default when no earlier row exists or its value is null.
		return initialStateName == null ? initialStateIfUndefined : initialStateName;
	}


	/**
	 * Close down the CQL driver 
	 */
	public void close() {

		if (!Environment.getCassandraEnabled()) {
			return;
		}

		// Only the session is closed; the cluster stays open, so a later data call reconnects.
		session.close();
	}		

	/**
	 * Creates the state table. Rows are partitioned by (o_id, key) and clustered by time, so a
	 * second value for the same object, key and millisecond replaces the first.
	 */
	void createStateTable(String name) {

		if (!Environment.getCassandraEnabled()) {
			return;
		}

		try {
			session.execute("create table " + name + " (" +
					"o_id bigint," +      		
					"time timestamp," +
					"key text," +				
					"c_id bigint," +
					"value text," +	
					"ttl bigint,"+
					"PRIMARY KEY ((o_id, key), time));");	
			LOG.info("Table <" + name +"> created");

		} catch (final AlreadyExistsException e) {
			// An existing table is accepted, so configuring again against the same keyspace
			// succeeds.
			LOG.info("Table <" + name +"> already exists");
		}		
	}	



	/**
	 * Creates the counter table. Every column except the counter is in the primary key, with c_id
	 * as partition key and o_id, event and time as clustering columns.
	 */
	void createCounterTable(String name) {

		if (!Environment.getCassandraEnabled()) {
			return;
		}

		try {
			session.execute("create table " + name + " (" +
					"c_id bigint," +
					"o_id bigint," +	
					"time timestamp," +
					"event text," +
					"e_counter counter," +					
					"PRIMARY KEY (c_id, o_id, event, time));");	
			LOG.info("Table <" + name +"> created");
		} catch (final AlreadyExistsException e) {

			if (LOG.isTraceEnabled()) {
				LOG.trace("Table <" + name +"> already exists");
			}
		}
	}		
}
