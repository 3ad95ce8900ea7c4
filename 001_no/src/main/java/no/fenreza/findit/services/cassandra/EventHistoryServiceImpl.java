/*
 * Records events in a Cassandra table and reads them back, building each CQL statement as a
 * string. getInstance hands out one shared instance. configure must run before registerEvent or
 * the query methods, because it builds the cluster, ensures the keyspace, table and secondary
 * indexes exist, and opens the keyspace session those methods reuse. Writes run asynchronously
 * with an optional TTL. Reads issue one query per object id and merge the rows into a single list
 * ordered by time.
 */
package no.fenreza.findit.services.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.AlreadyExistsException;
import com.datastax.driver.core.exceptions.InvalidQueryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.CassandraUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventHistoryServiceImpl implements EventHistoryService {

	protected static final Logger LOG = LoggerFactory.getLogger(EventHistoryServiceImpl.class);
	private static EventHistoryService instance = null;
	/**
	 * Cassandra TTLs are in seconds, so 2592000 is 30 days (30 × 86400).
	 */
	private static Long DEFAULT_TTL = 2592000L;

	private boolean configured;
	private Cluster cluster;
	private Session session;
	/**
	 * Set once by configure and concatenated unquoted into every statement below.
	 */
	public String eventTableName;
	private Long ttl = DEFAULT_TTL;
	private String keyspace;

	@Override
	public void setTTL(Long ttl) {
		this.ttl = ttl;
	}

	/**
	 * Lazy singleton; synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized EventHistoryService getInstance() {
		if (instance == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("instantiating Event Service");
			}
			instance = new EventHistoryServiceImpl();
		}
		return instance;
	}

	@Override
	public synchronized boolean isConfigured() {
		return configured;
	}

	@Override
	public void registerEvent(Event event) {
		if (!Environment.getCassandraEnabled()) {
			return;
		}
		// The # is left for CassandraUtil.insertValues to fill with the eleven values passed
		// below, in the same order as the eleven columns listed.
		String query = "INSERT INTO " + eventTableName + " " + "(uuid, c_id, event, sub_event, s_id, "
				+ "time, o_id, o_name, o_type, message, data) VALUES (#)";
		// With the default this yields "... VALUES (#) USING TTL 2592000;".
		if (ttl != null) {
			query += " USING TTL ";
			query += ttl;
		}
		query += ";";
		// A missing uuid is replaced by a random one, so the key (c_id, time, uuid) is always
		// complete; the timestamp must be non-null because getTime is called on it.
		query = CassandraUtil.insertValues(query, (event.getUuid() != null ? event.getUuid() : UUID.randomUUID()),
				event.getCustomerId(), event.getEvent(), event.getSubEvent(), event.getSourceId(),
				event.getTimestamp().getTime(), event.getObjectId(), event.getObjectName(), event.getObjectType(),
				event.getMessage(), event.getData());
		LOG.debug("CQL: {}", query);
		// Reconnects to the configured keyspace if the session was closed; this relies on
		// configure having set cluster and keyspace.
		if (session.isClosed()) {
			session = cluster.connect(keyspace);
		}
		// The result is not awaited, so write failures do not reach the caller.
		session.executeAsync(query);
	}

	@Override
	public void registerEvent(String eventType, String subEvent, Long sourceId, Long customerId, Date time,
			Long objectId, String objectType, String objectName, String message, String data, UUID uuid) {
		if (!Environment.getCassandraEnabled()) {
			return;
		}
		registerEvent(new Event(eventType, subEvent, sourceId, customerId, time, objectId, objectType, objectName,
				message, data, uuid));
	}

	@Override
	public List<Event> getEvents(List<Long> customerId, Date from, Date to, String event, Long sourceId, Long objectId,
			String objectType, Map<String, String> p) {
		// An empty list tells the delegate not to restrict on o_id.
		List<Long> ids = new ArrayList<>();
		if (objectId != null) {
			ids.add(objectId);
		}
		return getEventsWithListOfObjectIds(customerId, from, to, event, sourceId, ids, objectType, p);
	}

	@Override
	public List<Event> getEventsWithListOfObjectIds(List<Long> customerId, Date from, Date to, String event,
			Long sourceId, List<Long> objectIds, String objectType, Map<String, String> p) {
		List<Event> l = new ArrayList<>();
		if (!Environment.getCassandraEnabled()) {
			return l;
		}
		if (objectIds == null) {
			objectIds = new ArrayList<>();
		}
		// -123 marks "no object filter", so the loop below still runs once and the o_id clause is
		// skipped.
		if (objectIds.isEmpty()) {
			objectIds.add(-123L);
		}
		// One statement per object id; the rows from all of them are merged into l.
		for (Long objectId : objectIds) {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ");
			sb.append(eventTableName);
			sb.append(" WHERE");
			sb.append(" c_id ");
			sb.append(CassandraUtil.addIds(customerId));
			sb.append(" AND ");
			sb.append("time > ");
			// A missing from defaults to 24 hours ago (3600 × 24 × 1000 = 86,400,000 ms), and a
			// missing to defaults to now. Both bounds are exclusive.
			sb.append(from != null ? from.getTime() : System.currentTimeMillis() - 3600 * 24 * 1000L);
			sb.append(" AND time < ");
			sb.append(to != null ? to.getTime() : System.currentTimeMillis());
			if (event != null) {
				sb.append(" AND event = '");
				// escape quotes for the CQL string literal
				sb.append(event.replace("'", "''"));
				sb.append("'");
			}
			if (objectId != -123L) {
				sb.append(" AND o_id = ");
				sb.append(objectId);
			}
			if (objectType != null) {
				sb.append(" AND o_type = '");
				sb.append(objectType.replace("'", "''"));
				sb.append("'");
			}
			if (sourceId != null) {
				sb.append(" AND s_id = ");
				sb.append(sourceId);
			}
			sb.append(CassandraUtil.addOptions(p, "time"));
			// Filtering on s_id, or any presence of the enableCassandraFiltering key (its value is
			// ignored), adds ALLOW FILTERING.
			if (sourceId != null || (p != null && p.containsKey("enableCassandraFiltering"))) {
				sb.append(" ALLOW FILTERING");
			}
			sb.append(";");
			LOG.debug("CQL: {}", sb);
			if (session.isClosed()) {
				session = cluster.connect(keyspace);
			}
			List<Row> rows = session.execute(sb.toString()).all();
			for (Row row : rows) {
				Event e = new Event();
				e.setCustomerId(row.getLong("c_id"));
				e.setEvent(row.getString("event"));
				e.setSubEvent(row.getString("sub_event"));
				e.setTimestamp(row.getTimestamp("time"));
				e.setSourceId(row.getLong("s_id"));
				e.setObjectId(row.getLong("o_id"));
				e.setObjectName(row.getString("o_name"));
				e.setObjectType(row.getString("o_type"));
				e.setMessage(row.getString("message"));
				e.setData(row.getString("data"));
				// Insertion sort by time: e goes before the first entry that is strictly later, so
				// equal times keep arrival order. For example, 15 is inserted into [10, 20] at
				// index 1.
				boolean added = false;
				for (int n = 0; n < l.size(); n++) {
					if (e.getTimestamp().before(l.get(n).getTimestamp())) {
						added = true;
						l.add(n, e);
						break;
					}
				}
				if (!added) {
					l.add(e);
				}
			}
		}
		if (p != null && p.containsKey("order")) {
			if (p.get("order").equalsIgnoreCase("desc")) {
				// Reversing after the merge turns the ascending list into newest-first.
				Collections.reverse(l); // time needs to be managed manually
										// since the collection is
				// made anyhow...
			}
		}
		String maxCassLimit = Environment.getCassandraMaxLimitRows();
		// The caller's max is capped by the environment limit. For example, max=50 with a limit of
		// 1000 gives 50, and max=5000 gives 1000. A non-numeric value throws
		// NumberFormatException.
		String limit = p != null ? p.get("max") != null ? p.get("max") : maxCassLimit : maxCassLimit;
		int maxLimit = Math.min(Integer.valueOf(limit), Integer.valueOf(maxCassLimit));
		// Trimming from the end keeps the oldest rows in ascending order and the newest after a
		// desc reverse.
		while (l.size() > maxLimit) {
			l.remove(l.size() - 1);
		}
		return l;
	}

	@Override
	public synchronized void configure(String keyspace, String eventTableName, String cassandraNodeAddress,
			int cassandraPort) {
		if (!Environment.getCassandraEnabled()) {
			// When Cassandra is disabled, the service reports itself configured without
			// connecting.
			configured = true;
			return;
		}
		// Only the first call acts; later calls with other names or addresses are ignored.
		if (!configured) {
			this.eventTableName = eventTableName;
			this.keyspace = keyspace;
			cluster = Cluster.builder().addContactPoint(cassandraNodeAddress).withPort(cassandraPort).build();
			Metadata metadata = cluster.getMetadata();
			LOG.info("Connected to cluster: {}", metadata.getClusterName());
			System.out.printf("Connected to cluster: %s\n", metadata.getClusterName());
			// Connects without a keyspace first because the keyspace may not exist yet, then
			// reconnects into it so that unqualified table names resolve.
			session = cluster.connect();
			CassandraUtil.createKeySpace(keyspace, session);
			session.close();
			session = cluster.connect(keyspace);
			createEventTable(eventTableName);
			// These indexes back the equality filters on event, o_id, o_type and s_id built in the
			// query method.
			CassandraUtil.createIndex(eventTableName, "event", session);
			CassandraUtil.createIndex(eventTableName, "sub_event", session);
			CassandraUtil.createIndex(eventTableName, "o_id", session);
			CassandraUtil.createIndex(eventTableName, "o_type", session);
			CassandraUtil.createIndex(eventTableName, "s_id", session);
			configured = true;
			CassandraUtil.printNodes(cluster);
		}
	}

	void createEventTable(String name) {
		if (!Environment.getCassandraEnabled()) {
			return;
		}
		try {
			// c_id is the partition key and time the first clustering column, which is why every
			// read restricts c_id and ranges over time.
			session.execute("create table " + name
					+ " (uuid uuid,event text,sub_event text,s_id bigint,c_id bigint,time timestamp,"
					+ "o_id bigint,o_name text,o_type text,message text,data text,PRIMARY KEY (c_id, time, uuid));");
			LOG.info("Table <{}> created", name);
		} catch (AlreadyExistsException e) {
			LOG.info("Table <{}> already exists", name);
		}
	}

	public void clearKeyspace() {
		if (!Environment.getCassandraEnabled()) {
			return;
		}
		// The session is still null if configure never connected.
		if (session == null) {
			return;
		}
		try {
			session.execute("TRUNCATE " + eventTableName + ";");
		} catch (InvalidQueryException e) {
			LOG.warn("TRUNCATE {}: {}", eventTableName, e.getMessage());
		}
		LOG.info("Keyspaces cleared: {}", eventTableName);
	}

}
