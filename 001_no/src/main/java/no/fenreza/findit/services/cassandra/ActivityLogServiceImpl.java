/*
 * Writes activity log entries to a Cassandra table and reads them back for one customer/provider
 * pair over a time window. The public log overloads turn domain objects into JSON text and pick a
 * hierarchy level. They then pass everything to a private log that builds an INSERT with an
 * optional TTL and sends it without waiting. getActivityLogs builds a SELECT on the same partition
 * key and maps the rows back to ActivityLogItem. Both paths use the singleton's cluster and
 * session, which configure must set up first; until then, writes return the item unsaved and reads
 * return an empty list.
 */
package no.fenreza.findit.services.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.AlreadyExistsException;
import com.datastax.driver.core.exceptions.InvalidQueryException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.services.ServiceException;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.util.CassandraUtil;
import no.fenreza.findit.util.JsonUtil;
import no.fenreza.findit.util.TinyDomainObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityLogServiceImpl implements ActivityLogService
{
	protected static final Logger LOG = LoggerFactory.getLogger(ActivityLogServiceImpl.class);

	/**
	 * Lazily created singleton; getInstance is synchronized, so concurrent first calls share one
	 * object and therefore one cluster and session.
	 */
	private static ActivityLogServiceImpl instance = null;

	// 30 days, in seconds
	private static Long DEFAULT_TTL = 60 * 60 * 24 * 30L;

	/**
	 * Set by configure and read through the synchronized isConfigured; while it is false, log and
	 * getActivityLogs never touch the session, which is still null then.
	 */
	private boolean configured;

	private Cluster cluster;

	/**
	 * Bound to the keyspace by configure; log and getActivityLogs reopen it on the same keyspace
	 * (getLoggedKeyspace) when they find it closed.
	 */
	private Session session;

	public String logTableName;

	/**
	 * Starts at DEFAULT_TTL, 60*60*24*30 = 2,592,000 seconds, and each insert appends it as USING
	 * TTL; setTTL(null) drops the clause, so later rows get no TTL.
	 */
	private Long ttl = DEFAULT_TTL;

	public static synchronized ActivityLogServiceImpl getInstance()
	{
		if (instance == null)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("instantiating Event Service");
			}
			instance = new ActivityLogServiceImpl();
		}
		return instance;
	}

	@Override
	public ActivityLogItem log(Long customerId,
							   Long providerId,
							   TinyDomainObject source,
							   TinyDomainObject obj,
							   List<TinyDomainObject> data,
							   String languageKey,
							   String... languageArguments)
			throws ServiceException
	{
		// No additional data is passed, so the additionalData column gets an empty JSON object,
		// {}.
		return log(customerId, providerId, source, obj, data, null, languageKey, languageArguments);
	}

	@Override
	public ActivityLogItem log(Long customerId,
							   Long providerId,
							   TinyDomainObject source,
							   TinyDomainObject obj,
							   List<TinyDomainObject> data,
							   ActivityLogKey languageKey,
							   String... languageArguments)
			throws ServiceException
	{
		// Takes the key text from the ActivityLogKey; a null languageKey throws
		// NullPointerException at getKey().
		return log(customerId, providerId, source, obj, data, null, languageKey.getKey(), languageArguments);
	}

	@Override
	public ActivityLogItem log(Long customerId,
							   Long providerId,
							   TinyDomainObject source,
							   TinyDomainObject obj,
							   List<TinyDomainObject> data,
							   HashMap<String, String> additionalData,
							   String languageKey,
							   String... languageArguments)
			throws ServiceException
	{
		// With only a customer given, the provider is read from the customer record so the row
		// lands in the right partition; e.g. customer 5 whose provider is 9 is stored under
		// c:5-p:9 rather than c:5-p:0.
		if (providerId == null && customerId != null)
		{
			Customer customer = ServiceFactory.createDatabaseService().getCustomer(customerId);
			providerId = customer.getServiceProvider().getId();
		}

		Long objectId = null;
		String objectType = null;
		Long sourceId = null;
		String sourceType = null;

		// dj becomes the data column: optional "object" and "source" entries, each {type, info},
		// plus a "data" array that is always present and is empty when data is null.
		JsonObject dj = new JsonObject();

		if (obj != null)
		{
			objectId = obj.getId();
			objectType = obj.getTypeString();

			JsonObject o = new JsonObject();
			o.addProperty("type", obj.getTypeString());
			o.add("info", JsonUtil.createJsonObject(obj, null));

			dj.add("object", o);
		}

		if (source != null)
		{

			sourceId = source.getId();
			sourceType = source.getTypeString();

			JsonObject o = new JsonObject();
			o.addProperty("type", source.getTypeString());
			o.add("info", JsonUtil.createJsonObject(source, null));

			dj.add("source", o);
		}

		JsonArray jsa = new JsonArray();
		if (data != null)
		{
			for (TinyDomainObject tdo : data)
			{
				JsonObject o = new JsonObject();
				o.addProperty("type", tdo.getTypeString());
				o.add("info", JsonUtil.createJsonObject(tdo, null));

				jsa.add(o);
			}
		}
		dj.add("data", jsa);

		JsonObject jso_additionalData = new JsonObject();
		if (additionalData != null)
		{
			for (String key : additionalData.keySet())
			{
				jso_additionalData.addProperty(key, additionalData.get(key));
			}
		}

		// Decided after the provider lookup above: no ids gives OWNER, a provider alone gives
		// PROVIDER, and any non-null customerId gives CUSTOMER.
		HierarchyLevel level = HierarchyLevel.UNKNOWN;
		if (providerId == null && customerId == null)
		{
			level = HierarchyLevel.OWNER;
		} else if (providerId != null && customerId == null)
		{
			level = HierarchyLevel.PROVIDER;
		} else
		{
			level = HierarchyLevel.CUSTOMER;
		}

		// The varargs become the args list; a call with no language arguments stores an empty
		// list.
		return log(languageKey,
				   customerId,
				   providerId,
				   ActivityLogItemType.INFO,
				   level,
				   sourceId,
				   sourceType,
				   objectId,
				   objectType,
				   dj.toString(),
				   jso_additionalData.toString(),
				   Arrays.asList(languageArguments));
	}

	@Override
	public synchronized boolean isConfigured()
	{
		return configured;
	}

	@Override
	public void setTTL(Long ttl)
	{
		this.ttl = ttl;
	}

	/**
	 * Unlike log(ActivityLogItem), this returns null rather than an item when Cassandra is
	 * disabled.
	 */
	private ActivityLogItem log(String messageKey,
								Long customerId,
								Long providerId,
								ActivityLogItemType logType,
								HierarchyLevel hierarchyLevel,
								Long sourceId,
								String sourceType,
								Long objectId,
								String objectType,
								String data,
								String additionalData,
								List<String> args)
	{
		if (!Environment.getCassandraEnabled())
		{
			return null;
		}

		return log(new ActivityLogItem(messageKey,
									   customerId,
									   providerId,
									   null,
									   logType,
									   hierarchyLevel,
									   sourceId,
									   sourceType,
									   objectId,
									   objectType,
									   data,
									   additionalData,
									   args));

	}

	private ActivityLogItem log(ActivityLogItem item)
	{
		if (!Environment.getCassandraEnabled())
		{
			return item;
		}

		// Before configure there is no session, so the item is returned unsaved.
		if (!isConfigured())
		{
			return item;
		}

		// The column list must stay in the same order as the values handed to
		// CassandraUtil.insertValues below, which replaces the '#' in VALUES.
		String query =
				"INSERT INTO " + logTableName + " (log_id, uuid, m_key, time, c_id, p_id, l_type, h_level, s_id, s_type, o_id, o_type, " +
				"data, additionalData, args) VALUES (#)";

		if (ttl != null)
		{
			query += " USING TTL ";
			query += ttl;
		}
		query += ";";

		// The partition key comes from createId, each insert gets a fresh random UUID so equal
		// timestamps don't overwrite each other, and a missing timestamp falls back to the current
		// time in milliseconds.
		query = CassandraUtil.insertValues(query,
							 createId(item.getCustomerId(), item.getProviderId()),
							 UUID.randomUUID(),
							 item.getMessageKey(),
							 (item.getTimestamp() != null) ? item.getTimestamp().getTime() : new Date().getTime(),
							 item.getCustomerId(),
							 item.getProviderId(),
							 item.getLogType().getKey(),
							 item.getHierarchyLevel().getKey(),
							 item.getSourceId(),
							 item.getSourceType(),
							 item.getObjectId(),
							 item.getObjectType(),
							 item.getData(),
							 item.getAdditionalData(),
							 item.getArgs());

		LOG.debug("CQL: " + query);
		if (session.isClosed())
		{
			session = cluster.connect(session.getLoggedKeyspace());
		}
		// The returned future is not kept, so the method returns before the write completes and a
		// failed write is not reported to the caller.
		session.executeAsync(query);

		return item;
	}

	@Override
	public List<ActivityLogItem> getActivityLogs(Long customerId, Long providerId, Date from, Date to, String messageKey, Map<String, String> p)
	{
		if (!Environment.getCassandraEnabled())
		{
			return new ArrayList<>();
		}

		// Same query with no source or object filters.
		return getActivityLogs(customerId, providerId, from, to, messageKey, null, null, null, null, p);
	}

	@Override
	public List<ActivityLogItem> getActivityLogs(Long customerId,
												 Long providerId,
												 Date from,
												 Date to,
												 String messageKey,
												 Long sourceId,
												 String sourceType,
												 Long objectId,
												 String objectType,
												 Map<String, String> p)
	{
		if (!Environment.getCassandraEnabled())
		{
			return new ArrayList<>();
		}

		List<ActivityLogItem> l = new ArrayList<>();

		if (!Environment.getCassandraEnabled())
		{
			return l;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");
		sb.append(logTableName);
		// Selecting on log_id restricts the query to the single partition that createId gives for
		// this customer/provider pair.
		sb.append(" WHERE log_id ='");
		sb.append(createId(customerId, providerId));
        sb.append("' AND time > ");
		// Both bounds are exclusive; when they are missing, the window is the last 24 hours, i.e.
		// from now minus 86,400,000 ms up to now.
		sb.append((from != null) ? from.getTime() : System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
		sb.append(" AND time < ");
		sb.append((to != null) ? to.getTime() : System.currentTimeMillis());

		boolean anyFiltering = false;

		// string values are quoted CQL literals, so embedded quotes are doubled
		if (messageKey != null)
		{
			sb.append(" AND m_key = '");
			sb.append(messageKey.replace("'", "''"));
			sb.append("'");

			anyFiltering = true;
		}

		if (sourceId != null)
		{
			sb.append(" AND s_id = ");
			sb.append(sourceId);

			anyFiltering = true;
		}

		if (objectId != null)
		{
			sb.append(" AND o_id = ");
			sb.append(objectId);

			anyFiltering = true;
		}

		if (sourceType != null)
		{
			sb.append(" AND s_type = '");
			sb.append(sourceType.replace("'", "''"));
			sb.append("'");

			anyFiltering = true;
		}

		if (objectType != null)
		{
			sb.append(" AND o_type = '");
			sb.append(objectType.replace("'", "''"));
			sb.append("'");

			anyFiltering = true;
		}

		// The options from p (ordering on the time column) are only appended when no column filter
		// was added above.
		if (!anyFiltering)
		{
			sb.append(CassandraUtil.addOptions(p, "time"));
		}

		// Appended to every query so Cassandra does not reject the indexed-column conditions for
		// needing filtering.
		sb.append(" ALLOW FILTERING;");

		LOG.debug("CQL: " + sb.toString());
		// Checked after building so the CQL is still logged; without configure, the empty list is
		// returned.
		if (!isConfigured())
		{
			return l;
		}
		if (session.isClosed())
		{
			session = cluster.connect(session.getLoggedKeyspace());
		}
		// The table clusters by time DESC, so rows within the partition come back newest first by
		// default.
		List<Row> rows = session.execute(sb.toString()).all();
		for (Row row : rows)
		{

			ActivityLogItem item = new ActivityLogItem();
			item.setUuid(row.getUUID("uuid"));
			item.setMessageKey(row.getString("m_key"));
			// getLong returns a primitive, so a null c_id, p_id, s_id or o_id is read back as 0,
			// not null.
			item.setCustomerId(row.getLong("c_id"));
			item.setProviderId(row.getLong("p_id"));
			item.setLogType(row.getString("l_type"));
			item.setHierarchyLevel(row.getString("h_level"));
			item.setTimestamp(row.getTimestamp("time"));
			item.setSourceId(row.getLong("s_id"));
			item.setSourceType(row.getString("s_type"));
			item.setObjectId(row.getLong("o_id"));
			item.setObjectType(row.getString("o_type"));
			item.setData(row.getString("data"));
			item.setAdditionalData(row.getString("additionalData"));
			item.setArgs(row.getList("args", String.class));

			l.add(item);
		}

		return l;
	}

	/**
	 * With Cassandra disabled, it only marks the service configured; otherwise it connects and
	 * sets up the schema once, and later calls do nothing.
	 */
	public synchronized void configure(String keyspace, String logTableName, String cassandraNodeAddress, int cassandraPort)
	{
		if (!Environment.getCassandraEnabled())
		{
			// Cassandra disabled: treat the service as configured
			configured = true;
			return;
		}

		if (!configured)
		{
			this.logTableName = logTableName;

			cluster = Cluster.builder().addContactPoint(cassandraNodeAddress).withPort(cassandraPort).build();
			Metadata metadata = cluster.getMetadata();

			LOG.debug("Connected to cluster:" + metadata.getClusterName());
			System.out.printf("Connected to cluster: %s\n", metadata.getClusterName());
			// The first session has no keyspace because the keyspace may not exist yet.
			session = cluster.connect();

			CassandraUtil.createKeySpace(keyspace, session);

			session.close();
			// It is reopened bound to the keyspace so the unqualified table name in every later
			// statement resolves.
			session = cluster.connect(keyspace);

			createLogTable(logTableName);

			// These indexes cover the columns getActivityLogs can filter on besides the partition
			// key and time.
			CassandraUtil.createIndex(logTableName, "m_key", session);
			CassandraUtil.createIndex(logTableName, "o_type", session);
			CassandraUtil.createIndex(logTableName, "s_type", session);
			CassandraUtil.createIndex(logTableName, "s_id", session);
			CassandraUtil.createIndex(logTableName, "o_id", session);

			// Set only after all setup steps succeed; if one throws, configured stays false and a
			// later call tries again.
			configured = true;

			CassandraUtil.printNodes(cluster);
		}
	}

	void createLogTable(String name)
	{
		if (!Environment.getCassandraEnabled())
		{
			return;
		}

		try
		{
			// The primary key (log_id, time, uuid) makes log_id the partition key, and the uuid
			// keeps rows with the same millisecond apart.
			session
					.execute("create table " +
								 name +
								 " (log_id text,uuid uuid,m_key text,time timestamp,c_id bigint,p_id bigint,s_id bigint," +
								 "s_type text,o_id bigint,o_type text,l_type text,h_level text,args list<text>,data text," +
								 "PRIMARY KEY (log_id, time, uuid)) WITH CLUSTERING ORDER BY (time DESC, uuid DESC);");
			LOG.debug("Table <" + name + "> created");
		} catch (AlreadyExistsException e)
		{
			LOG.debug("Table <" + name + "> already exists");
		}

		// additionalData is not in the CREATE statement, so it is added here for new and older
		// tables alike; the INSERT in log needs it.
		String columnName = "additionalData";
		try
		{
			session
					.execute
							("alter table " +
								 name +
								 " ADD " +
								 columnName +
								 " text;");
			LOG.debug("Table <" + name + "> altered. Column '" + columnName + "' added. ");
		} catch (InvalidQueryException e)
		{
			LOG.debug("Table <" + name + "> already contains a column named '" + columnName + "'.");
		}

	}

	public void clearKeyspace()
	{
		if (!Environment.getCassandraEnabled())
		{
			return;
		}

		// The session is null until configure has connected, so there is nothing to truncate.
		if (session == null)
		{
			return;
		}

		try
		{
			// Only the log table is emptied; the keyspace and the other tables stay.
			session.execute("TRUNCATE " + logTableName + ";");
		} catch (InvalidQueryException e)
		{
			LOG.warn("TRUNCATE " + logTableName + ": " + e.getMessage());
		}

		LOG.debug("Keyspace cleared: " + logTableName);
	}

	/**
	 * A missing id becomes 0; e.g. customer null with provider 9 gives "c:0-p:9", and both null
	 * give "c:0-p:0".
	 */
	private String createId(Long customerId, Long providerId)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("c:");
		sb.append((customerId != null) ? String.valueOf(customerId) : "0");
		sb.append("-p:");
		sb.append((providerId != null) ? String.valueOf(providerId) : "0");

		return sb.toString();
	}

}
