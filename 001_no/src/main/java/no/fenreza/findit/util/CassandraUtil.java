package no.fenreza.findit.util;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.AlreadyExistsException;
import com.datastax.driver.core.exceptions.InvalidQueryException;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.fenreza.findit.cfg.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraUtil {



	protected static final Logger LOG = LoggerFactory.getLogger(CassandraUtil.class);




	/**
	 * Create an index to a column in a cassandra table if it doesn't already exists.
	 * 
	 * @param tableName the name of the table
	 * @param fieldName the name of the domain field
	 * @param session the session object
	 * @return a ResultSet or null if the index already exists
	 */
	public static ResultSet createIndex(String tableName, String fieldName, Session session) {
		// Any InvalidQueryException is taken as an existing index, and the result is then null.
		// The index is named table_field.
		ResultSet resultSet = null;

		try {
			final String indexName = tableName + "_" + fieldName; 

			//create index table2_byname on table2(byname);
			final StringBuilder sb = new StringBuilder();
			sb.append("create index ");
			sb.append(indexName);
			sb.append(" on ");
			sb.append(tableName);
			sb.append("(");
			sb.append(fieldName);
			sb.append(")");

			resultSet = session.execute(sb.toString());	
			LOG.info("Indexes <" + indexName+"> created");
		} catch (final InvalidQueryException e) {

			if (LOG.isTraceEnabled()) {
				LOG.trace("Index <" + fieldName +"> on table <" + tableName +"> already exists");
			}
		}	
		return resultSet;
	}	

	/**
	 * Replaces the character # by all parameters separated by comma.
	 * A single quote will be added before any String values.
	 * Before insertion into the database, it will sanitize string values.
	 * 
	 * @return the updated query
	 */
	public static String insertValues(String query, Object... parameters) {
		final StringBuilder s = new StringBuilder();

		// Example: insertValues("VALUES (#)", 5L, "it's", null) gives VALUES (5,'it''s',null).
		// Every '#' in the query is replaced.
		for (int i = 0; i < parameters.length; i++) {

			if (i > 0) {
				s.append(",");
			}

			if (parameters[i] == null) {
				// escape returns null here and StringBuilder appends the text null, which CQL
				// reads as a null value.
				s.append(escape(parameters[i]));
				continue;
			}

			final boolean isString = parameters[i] instanceof String;	
			if (isString) {
				s.append("'");
			}				
			// Lists become CQL list literals via createList. A char[] is escaped but not quoted,
			// which is what dontQuote is for.
			if (parameters[i] instanceof List) {
				s.append(CassandraUtil.createList((List<?>) parameters[i]));
			} else {
				s.append(CassandraUtil.escape(parameters[i]));
			}

			if (isString) {
				s.append("'");
			}
		}

		return query.replace("#", s);
	}

	/**
	 * This method copies a String into a char[] 
	 * 
	 * @return a char array
	 */
	public static char[] dontQuote(String s) {

		return s.toCharArray();

	}

	/**
	 * Escape a string value using the convention that a single tick '
	 * is represented by a double tick ''.
	 * 
	 * 
	 * @param o the object to be escaped (or null)
	 * @return the escaped object (or null)
	 */
	public static String escape(Object o) {

		if (o == null) {
			return null;
		}

		String s = null;

		if (o instanceof char[]) {
			s = new String((char[]) o);
		} else {
			s = String.valueOf(o);
		}		


		// Doubling the quote keeps it literal inside a CQL string: O'Brien becomes O''Brien.
		s = s.replace("'", "''");
		return s;
	}

	/**
	 * Escape a string value for JSON by prefixing every double quote "
	 * with a backslash.
	 * 
	 * 
	 * @param o the object to be escaped (or null)
	 * @return the escaped object (or null)
	 */
	public static String escapeJSON(Object o) {

		if (o == null) {
			return null;
		}

		String s = null;

		if (o instanceof char[]) {
			s = new String((char[]) o);
		} else {
			s = String.valueOf(o);
		}		


		// Only double quotes are escaped: say "hi" becomes say \"hi\".
		s = s.replace("\"", "\\\"");
		return s;
	}

	/**
	 * Create the keyspace if it doesn't already exist.
	 * 
	 * @return a ResultSet, or null if the keyspace already exists
	 */
	public static ResultSet createKeySpace(String keyspace, Session session) {

		ResultSet resultSet = null;

		try {
			// SimpleStrategy with replication factor 1 keeps a single copy of each row.
			resultSet = session.execute("CREATE KEYSPACE " + keyspace + " WITH replication = {'class':'SimpleStrategy', 'replication_factor':1};");	
			LOG.info("Keyspace <" + keyspace +"> created");	
		} catch (final AlreadyExistsException e) {
			// ignore
		}	
		return resultSet;
	}

	/**
	 * 
	 * 
	 * @param object a Map or a List of Strings and number
	 */
	@SuppressWarnings("unchecked")
	public static String createJSONString(Object object) {

		final StringBuilder sb = new StringBuilder();

		// Map keys and values are always quoted, and a null value becomes the string "null".
		if (object instanceof Map) {
			final Map<String, String> map = (Map<String, String>) object;
			final Set<String> keys = map.keySet();

			boolean first = true;
			sb.append("{");
			for (final String key : keys) {
				if (first) {
					first = false;
				} else {
					sb.append(",");
				}

				sb.append("\"");
				sb.append(CassandraUtil.escapeJSON(key));
				sb.append("\":\"");
				sb.append(CassandraUtil.escapeJSON(map.get(key)));
				sb.append("\"");
			}

			sb.append("}");
			return sb.toString();
		}

		if (object instanceof List) {
			final List<?> list = (List<?>)object;
			sb.append("[");
			boolean first = true;
			for (final Object item : list) {
				if (first) {
					first = false;
				} else {
					sb.append(",");
				}
				// Strings are quoted, other elements are written as their string form. An object
				// that is neither Map nor List yields an empty string.
				if (item instanceof String) {
					sb.append("\"");
					sb.append(CassandraUtil.escapeJSON(item));
					sb.append("\"");
				} else {
					sb.append(CassandraUtil.escapeJSON(item));
				}
			}
			sb.append("]");
			return sb.toString();
		}

		return sb.toString();
	}

	/**
	 * Create a list (of single values)
	 */
	private static String createList(List<?> items) {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		boolean first = true;
		for (final Object listItem : items) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			if (listItem instanceof String) {
				sb.append("'");
				sb.append(escape(listItem));
				sb.append("'");
			} else {
				sb.append(escape(listItem));
			}
		}
		sb.append("]");
		return sb.toString();
	}	
	
	


	public static String createTimeClause(Date from, Date to) {

		final StringBuilder sb = new StringBuilder();

		// Both bounds are exclusive. A null bound is left out, and two nulls give an empty string.
		if (from != null) {
			sb.append(" AND o_time > ");
			sb.append(from.getTime());			
			sb.append(" ");
		}

		if (to != null) {

			sb.append(" AND ");

			sb.append(" o_time < ");
			sb.append(to.getTime());		

			sb.append(" ");
		}

		return sb.toString();
	}


	public static String addLimit(Map<String, String> params) {

		final String maxLimit = Environment.getCassandraMaxLimitRows();
		// A requested max above the configured limit is capped: max 5000 with limit 1000 gives
		// LIMIT 1000. A non-numeric value throws NumberFormatException.
		String limit = params.get("max") != null ? params.get("max") : maxLimit;

		if ((Integer.valueOf(limit)).intValue() > Integer.valueOf(maxLimit)) {
			limit = maxLimit;
		}

		return " LIMIT " + limit;
	}

	public static String addOptions(Map<String, String> params, String columnName) {

		// Without parameters neither ORDER BY nor LIMIT is added.
		if (params ==  null || params.isEmpty()) {
			return "";
		}

		final StringBuilder sb = new StringBuilder();


		// An order value other than ASC in any case, or none at all, sorts DESC.
		if (!params.containsKey("disableCassandraSort")) {
			// only ASC or DESC may reach the query
			String dir = "ASC".equalsIgnoreCase(params.get("order")) ? "ASC" : "DESC";
			sb.append(" ORDER BY ");
			sb.append(columnName);	
			sb.append(" ");
			sb.append(dir);
		}
		
		if (!params.containsKey("disableCassandraLimit")) {
			sb.append(CassandraUtil.addLimit(params));
		}
		
		return sb.toString();
	}

	
	/**
	 * Print cluster/node information (only if trace is enabled)
	 * @param cluster
	 */
	public static void printNodes(Cluster cluster) {

		if (!LOG.isTraceEnabled()) {
			return;
		}

		Set<Host> hosts;

		hosts = cluster.getMetadata().getAllHosts();

		for (final Host host : hosts) {
			LOG.trace("Data center: " + host.getDatacenter() + " <" + host.getAddress() + " , " + host.getRack() + ">");
		}			
	}	

	
	public static String addIds(List<Long> assetIds) {

		final StringBuffer sb = new StringBuffer();
		
		if (assetIds != null) {
			
			// A null list yields an empty string and an empty list yields null. One id gives " =
			// id", several give " IN (a,b) ".
			if (assetIds.isEmpty()) {
				return null;
			}
			
			if (assetIds.size() == 1) {
				sb.append(" = ");
				sb.append(assetIds.get(0));
			} else {
				sb.append(" IN (");
				boolean first = true;
				for (final Long l : assetIds) {
					if (!first) {
						sb.append(",");
					}
					sb.append(l);
					first = false;
				}
				sb.append(") ");
			}
		}

		return sb.toString();	
	}	
}
