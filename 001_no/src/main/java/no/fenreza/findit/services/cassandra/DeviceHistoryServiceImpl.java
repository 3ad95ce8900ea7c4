/*
 * Records device position observations in a Cassandra table partitioned by device id and reads
 * them back over a time window, either parsed into Position objects or as raw DeviceHistory rows.
 * addObservation writes with a TTL taken from the device's configuration. getObservations and
 * getDeviceHistory share getRows, which builds the SELECT and then drops rows of other customers
 * in memory. These methods use the singleton's cluster, session, keyspace and table name set by
 * configure, and reopen a closed session on the stored keyspace. With Cassandra disabled, writes
 * do nothing and reads return empty lists.
 */
package no.fenreza.findit.services.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.AlreadyExistsException;
import com.datastax.driver.core.exceptions.InvalidQueryException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.SensorDeviceConfiguration;
import no.fenreza.findit.util.CassandraUtil;
import no.fenreza.findit.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceHistoryServiceImpl implements DeviceHistoryService
{
	protected static final Logger LOG = LoggerFactory.getLogger(DeviceHistoryServiceImpl.class);

	private static DeviceHistoryServiceImpl instance = null;

	private boolean configured;

	private Cluster cluster;

	private Session session;

	public String tableName;

	private String keyspace;

	public static synchronized DeviceHistoryServiceImpl getInstance()
	{
		if (instance == null)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("instantiating Event Service");
			}
			instance = new DeviceHistoryServiceImpl();
		}
		return instance;
	}

	@Override
	public synchronized boolean isConfigured()
	{
		return configured;
	}

	@Override
	public void addObservation(SensorDevice sensorDevice, Position observation)
	{
		if (!Environment.getCassandraEnabled())
		{
			return;
		}
		SensorDeviceConfiguration sdc = sensorDevice.getSensorDeviceConfiguration();

		Long ttl = sdc.getDeviceHistoryTTL();
		// When the device's configuration sets the limit to true, only "position, extended" are
		// serialized into the data JSON; null or false keeps every field ("*").
		String selection = (sdc.isLimitDeviceHistoryData() != null && sdc.isLimitDeviceHistoryData()) ? "position, extended" : "*";

		String query = "INSERT INTO " + tableName + " (c_id, d_id, o_time, ttl, data, uuid) VALUES (#)";

		// The TTL from the device configuration is used as seconds in USING TTL; a null TTL gives
		// no clause, and the row does not expire.
		if (ttl != null)
		{
			query += " USING TTL ";
			query += ttl;
		}
		query += ";";

		// The ttl column stores the expiry time, not the duration: with ttl 3600 it is now +
		// 3,600,000 ms; it is null when there is no TTL.
		query = CassandraUtil.insertValues(query,
							 sensorDevice.getCustomerId(),
							 sensorDevice.getId(),
							 observation.getTimeStamp().getTime(),
							 ((ttl != null) ? new Date().getTime() + ttl * 1000 : null),
							 JsonUtil.createJsonObject(observation, selection).toString(),
							 UUID.randomUUID());

		LOG.debug("CQL: " + query);
		if (session.isClosed())
		{
			session = cluster.connect(keyspace);
		}
		// The write runs without waiting, so this method returns before it completes and does not
		// see a failure.
		session.executeAsync(query);
	}

	@Override
	public List<Position> getObservations(List<Long> deviceId, Long customerId, Date from, Date to, Map<String, String> p)
	{
		if (!Environment.getCassandraEnabled())
		{
			return new ArrayList<>();
		}
		List<Row> rows = getRows(deviceId, customerId, from, to, p);
		List<Position> l = new ArrayList<>();
		JsonParser jp = new JsonParser();
		for (Row row : rows)
		{
			String s = row.getString("data");
			// Rows with null or empty data are skipped, so the list can be shorter than the number
			// of rows.
			if (s != null && !s.isEmpty())
			{
				JsonObject jo = jp.parse(s).getAsJsonObject();
				Position o = JsonUtil.parsePosition(jo);
				l.add(o);
			}
		}

		return l;
	}

	@Override
	public List<DeviceHistory> getDeviceHistory(List<Long> deviceId, Long customerId, Date from, Date to, Map<String, String> p)
	{
		if (!Environment.getCassandraEnabled())
		{
			return new ArrayList<>();
		}
		List<Row> rows = getRows(deviceId, customerId, from, to, p);
		List<DeviceHistory> l = new ArrayList<>();
		for (Row row : rows)
		{
			DeviceHistory dh = new DeviceHistory();
			dh.setCustomerId(row.getLong("c_id"));
			dh.setDeviceId(row.getLong("d_id"));
			dh.setTtl(row.getTimestamp("ttl"));
			dh.setTimestamp(row.getTimestamp("o_time"));
			dh.setData(row.getString("data"));
			// uuid is part of the primary key, so it is never null here.
			dh.setUuid(row.getUUID("uuid").toString());

			l.add(dh);
		}

		return l;
	}

	private List<Row> getRows(List<Long> deviceId, Long customerId, Date from, Date to, Map<String, String> p)
	{
		if (!Environment.getCassandraEnabled())
		{
			return new ArrayList<>();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(tableName);
		sb.append(" WHERE");

		// The d_id restriction is only added for a non-empty id list; the time clause and options
		// then follow.
		if (deviceId != null && !deviceId.isEmpty())
		{
			sb.append(" d_id ");
			sb.append(CassandraUtil.addIds(deviceId));
		}

		sb.append(CassandraUtil.createTimeClause(from, to));
		sb.append(CassandraUtil.addOptions(p, "o_time"));
		sb.append(";");

		LOG.info("CQL: " + sb.toString());
		if (session.isClosed())
		{
			session = cluster.connect(keyspace);
		}
		// The whole result is loaded into memory before the customer filter below runs.
		List<Row> rows = session.execute(sb.toString()).all();
		// Cassandra refuses the c_id index beside an IN on d_id or an ORDER BY, so rows of other
		// customers are dropped here.
		if (customerId != null)
		{
			rows.removeIf(row -> row.getLong("c_id") != customerId);
		}
		return rows;
	}

	@Override
	public synchronized void configure(String keyspace, String tableName, String cassandraNodeAddress, int cassandraPort)
	{
		if (!Environment.getCassandraEnabled())
		{
			// Cassandra disabled: treat the service as configured
			configured = true;
			return;
		}

		// Runs the setup once; later calls with other arguments keep the first table and keyspace.
		if (!configured)
		{
			this.tableName = tableName;
			this.keyspace = keyspace;

			cluster = Cluster.builder().addContactPoint(cassandraNodeAddress).withPort(cassandraPort).build();
			Metadata metadata = cluster.getMetadata();

			LOG.info("Connected to cluster:" + metadata.getClusterName());
			System.out.printf("Connected to cluster: %s\n", metadata.getClusterName());
			// Connects without a keyspace first so the keyspace can be created, then reconnects
			// bound to it.
			session = cluster.connect();

			CassandraUtil.createKeySpace(keyspace, session);
			session.close();

			session = cluster.connect(keyspace);

			createDeviceHistoryTable(this.tableName);

			// A secondary index on c_id, the only index this service creates.
			CassandraUtil.createIndex(this.tableName, "c_id", session);

			configured = true;

			CassandraUtil.printNodes(cluster);
		}
	}

	void createDeviceHistoryTable(String name)
	{
		if (!Environment.getCassandraEnabled())
		{
			return;
		}

		try
		{
			// d_id is the partition key; o_time and uuid order rows within a device, and the uuid
			// keeps two observations at the same time from overwriting each other.
			session.execute("create table " +
								name +
								" (d_id bigint,c_id bigint,o_time timestamp,ttl timestamp,data text,uuid uuid," +
								"PRIMARY KEY (d_id, o_time, uuid));");
			LOG.info("Table <" + name + "> created");
		} catch (AlreadyExistsException e)
		{
			LOG.info("Table <" + name + "> already exists");
		}
	}

	public void clearKeyspace()
	{
		if (!Environment.getCassandraEnabled())
		{
			return;
		}

		if (session == null)
		{
			return;
		}

		try
		{
			// Empties only the device history table.
			session.execute("TRUNCATE " + tableName + ";");
		} catch (InvalidQueryException e)
		{
			LOG.warn("TRUNCATE " + tableName + ": " + e.getMessage());
		}

		LOG.info("Keyspaces cleared: " + tableName);
	}
}
