/*
 * Records asset events and per-property observations as rows in two Cassandra tables, and reads
 * them back with filtering, sampling, paging and counts. One lazily created instance is shared,
 * and configure must run before any read or write: it connects, creates the keyspace, both tables
 * and the indexes, and stores the table names that every later query string is built from. Writes
 * build an INSERT string and send it with executeAsync without waiting for the result. Reads
 * assemble a CQL string from parts (select list, asset filter, time window, options), map each row
 * into AssetHistory or PropertyHistory, and add a separate COUNT query. Most entry points return
 * early, or return empty results, when Cassandra is disabled in Environment.
 */
package no.fenreza.findit.services.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.AlreadyExistsException;
import com.datastax.driver.core.exceptions.InvalidQueryException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetProperty;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.util.CassandraUtil;
import no.fenreza.findit.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryDatabaseServiceImpl implements HistoryDatabaseService {

    protected	static	final	Logger LOG = LoggerFactory.getLogger(HistoryDatabaseServiceImpl.class);
    /**
     * Created on first call to getInstance and then shared by all callers.
     */
    private	static HistoryDatabaseServiceImpl instance = null;

    /**
     * Read and written only inside synchronized methods, so two threads cannot both run the setup
     * in configure.
     */
    private	boolean	configured = false;

    private	Cluster	cluster;
    /**
     * Opened in configure and replaced whenever a caller finds it closed, so other code should not
     * keep its own reference to it.
     */
    private	Session	session;

    /**
     * Set once by configure and pasted unquoted into every query on the asset history table.
     */
    public	String assetHistoryName;
    public	String	propertyHistoryName;

    /**
     * Kept so a closed session can be reopened bound to the same keyspace, which lets the
     * unqualified table names resolve.
     */
    private	String	keyspace;

    @Override
    public void addPropertyHistory(Asset asset, List<AssetProperty> changedAssetProperties, Date timeStamp, Date receptionTime, Long ttl) {
        if(!Environment.getCassandraEnabled()) return;
        // A null ttl falls back to the configured default; it may still be null after this, and
        // the insert then has no TTL clause.
        if(ttl==null)
            ttl = Environment.getCassandraTTL();
        // A single random uuid is created per call and shared by every property row written for
        // this change, so these rows share one uuid under one o_time.
        addObservationToPropertyHistory(asset, timeStamp, receptionTime, UUID.randomUUID(), changedAssetProperties, ttl);
    }

    @Override
    public void addToAssetHistory(String event, Asset asset, Position assetPosition, String sourceType,
                                  Map<String, String> sourceInfo, List<?> data, Map<String, String> properties, Date timestamp, Long ttl) {
        if(!Environment.getCassandraEnabled()) return;
        if(ttl==null)
            ttl = Environment.getCassandraTTL();
        // Current time in milliseconds plus ttl is stored in the ttl column; with no ttl it stays
        // null.
        Long expireDate = (ttl != null ? new Date().getTime() + ttl : null);
        String	query="INSERT INTO "+assetHistoryName+" (event, uuid, o_time, a_id, a_name, asset, c_id, position, data, lat, lon, properties, s_id, s_type, s_info, random, ttl) VALUES (#) USING TTL "+ttl+";";
        // The values follow the same order as the column list above; the asset id is also the
        // partition key. sourceInfo and timestamp must be non-null, and a non-numeric sourceInfo
        // "id" makes Long.parseLong throw before anything is sent.
        query	= CassandraUtil.insertValues(query, event, UUID.randomUUID(), timestamp.getTime(), asset.getId(), asset.getName(),
                JsonUtil.createJsonObject(asset, "@").toString(),
                asset.getOwner()!=null?asset.getOwner().getId():null,
                assetPosition!=null?JsonUtil.createJsonObject(assetPosition, "address").toString():null,
                JsonUtil.createJSONData(data, "extended, observation").toString(),
                assetPosition!=null?assetPosition.getLatitude():null,
                assetPosition!=null?assetPosition.getLongitude():null,
                JsonUtil.convertMap(properties).toString(), sourceInfo.get("id")!=null?Long.parseLong(String.valueOf(sourceInfo.get("id"))):null, sourceType, JsonUtil.convertMap(sourceInfo).toString(), random(), expireDate);

        if(LOG.isTraceEnabled()) LOG.trace("CQL: "+query);
        // Reconnecting here, bound to the keyspace, keeps a write from failing only because
        // close() or an earlier failure left the session closed.
        if(session.isClosed())
            session = cluster.connect(keyspace);
        // The returned future is not kept, so the caller gets no result and sees no failure of the
        // write itself.
        session.executeAsync(query);

    }

    private void addObservationToPropertyHistory(Asset asset,
                                                 Date timeStamp, Date receptionTime, UUID uuid,
                                                 List<AssetProperty> changedAssetProperties, Long ttl) {
        if(!Environment.getCassandraEnabled()) return;
        // Position is read once for the whole batch; lat and lon are written only when it is
        // present and marked valid, otherwise both are null.
        Position p = asset.getLastPosition();
        // One INSERT is sent per changed property, so an empty list writes nothing.
        for(AssetProperty ap : changedAssetProperties) {
            String query = "INSERT INTO " + propertyHistoryName + " (a_id, uuid, c_id, random, o_time, r_time, a_name, p_name, p_tp_id, p_pt_id, p_value, p_string, p_type, p_unit, obs_type, lat, lon, ttl) VALUES (#)";

            if(ttl!=null)
                query+="USING TTL "+ttl;
            query=query+";";
            query = CassandraUtil.insertValues(query,
                    asset.getId(), uuid, asset.getOwner()!=null?asset.getOwner().getId():null, random(), timeStamp.getTime(), (receptionTime!=null?receptionTime.getTime():null),
                    asset.getName(), ap.getName(), ap.getTypePropertyIdentifier(), ap.getPropertyTypeIdentifier(),
                    ap.getNumberValue(), ap.getTextValue(), ap.getValueType(), ap.getUnit(), ap.getObservationType(),
                    (p!=null&&p.getValid())?p.getLatitude():null, (p!=null&&p.getValid())?p.getLongitude():null, ttl);

            if(LOG.isTraceEnabled()) LOG.trace("CQL: "+query);
            if(session.isClosed())
                session = cluster.connect(keyspace);
            session.executeAsync(query);
        }
    }

    /**
     * Synchronized, so two threads that call at once cannot create two instances.
     */
    public static	synchronized	HistoryDatabaseServiceImpl getInstance() { // Method for accessing the instance variable
        if (instance==null) {
            if(LOG.isTraceEnabled()) LOG.trace("instantiating HistoryDatabaseService");
            instance=new HistoryDatabaseServiceImpl();
        }
        return	instance;
    }

    @Override
    public	void	close() {
        if(!Environment.getCassandraEnabled()) return;
        // Runs while Cassandra is enabled; later reads and writes reconnect because they check
        // isClosed first.
        session.close();
    }

    public void clearKeyspace() {
        if(!Environment.getCassandraEnabled()) return;
        // A null session means configure never connected, so there is nothing to truncate.
        if (session==null) return;

        // Each table is truncated in its own try, so an InvalidQueryException on the first is
        // logged and the second is still truncated.
        try {
            session.execute("TRUNCATE "+assetHistoryName+";");
        } catch(InvalidQueryException e) {
            LOG.warn("TRUNCATE "+assetHistoryName+": "+e.getMessage());
        }

        try {
            session.execute("TRUNCATE "+propertyHistoryName+";");
        } catch(InvalidQueryException e) {
            LOG.warn("TRUNCATE "+propertyHistoryName+": "+e.getMessage());
        }
        LOG.info("Keyspaces cleared: "+assetHistoryName+", "+propertyHistoryName);
    }

    public synchronized boolean isConfigured() {
        return this.configured;
    }

    @Override
    public synchronized void configure(String keyspace, String assetHistoryName, String propertyHistoryName, String cassandraNode,
                                       int cassandraPort){
        // When disabled, the instance is marked configured without connecting, so later calls do
        // not try to set it up.
        if(!Environment.getCassandraEnabled()) {
            configured = true;
            return;
        }
        // Later calls after a successful setup are ignored, including calls with different names,
        // node or port.
        if(!isConfigured()) {
            this.assetHistoryName = assetHistoryName;
            this.propertyHistoryName = propertyHistoryName;
            this.keyspace = keyspace;

            cluster = Cluster.builder().addContactPoint(cassandraNode).withPort(cassandraPort).build();
            final Metadata metadata = cluster.getMetadata();
            LOG.info("Connected to cluster:"+metadata.getClusterName());
            System.out.printf("Connected to cluster: %s\n", metadata.getClusterName());
            // This first session has no keyspace, because the keyspace may not exist until
            // createKeySpace has run.
            session = cluster.connect();

            createKeySpace(keyspace);

            // Reconnecting bound to the keyspace lets the CREATE TABLE and index statements use
            // bare table names.
            session.close();
            session = cluster.connect(keyspace);
            createAssetHistoryTable(assetHistoryName);
            createAssetPropertyDB(propertyHistoryName);

            // Indexes are made only after both tables exist; CassandraUtil.createIndex receives
            // the bound session.
            CassandraUtil.createIndex(assetHistoryName, "address", session);
            CassandraUtil.createIndex(assetHistoryName, "event", session);
            CassandraUtil.createIndex(assetHistoryName, "o_event", session);
            CassandraUtil.createIndex(assetHistoryName, "c_id", session);
            CassandraUtil.createIndex(propertyHistoryName, "c_id", session);

            // Set only after every step above has returned, so an exception part way leaves it
            // false and a later call runs the whole setup again.
            configured = true;
            printNodes();
        }
    }

    void	createKeySpace(String keyspace) {
        if(!Environment.getCassandraEnabled()) return;
        try {
            // Replication is SimpleStrategy with a single copy. A keyspace that already exists
            // raises AlreadyExistsException, which is treated as success.
            session.execute("CREATE KEYSPACE "+keyspace+" WITH replication = {'class':'SimpleStrategy', 'replication_factor':1};");
            LOG.info("Keyspace <"+keyspace+"> created");
        } catch (AlreadyExistsException e) {
            if(LOG.isTraceEnabled()) LOG.trace("Keyspace <"+keyspace+"> already exists: "+e.getMessage());
        }
    }

    void	createAssetHistoryTable(String name) {
        if(!Environment.getCassandraEnabled()) return;
        try {
            // Rows are partitioned by asset and ordered newest first by o_time; uuid in the key
            // keeps two events with the same o_time from overwriting each other.
            session.execute("create table "+name
                    +" (event text,o_time timestamp,uuid uuid,random float,a_id bigint,a_name text,asset text,c_id bigint,position text,"+
                    "data text,lat double,lon double,properties text,s_type text,s_id bigint,s_info text,ttl bigint,PRIMARY KEY (a_id, o_time, uuid)"+
                    ") WITH CLUSTERING ORDER BY (o_time DESC, uuid DESC);");
            LOG.info("Table <"+name+"> created");
        }catch (AlreadyExistsException e) {
            if(LOG.isTraceEnabled()) LOG.trace("Table <" + name + "> already exists");
        }
    }

    void	createAssetPropertyDB(String name) {
        if(!Environment.getCassandraEnabled()) return;
        try {
            // The partition key is the pair (a_id, p_tp_id), so a query gives the full partition
            // only when it names both. Within it rows are newest first, and uuid keeps rows with
            // equal o_time apart.
            session.execute("create table "+name
                    +" (a_id bigint,o_time timestamp,r_time timestamp,uuid uuid,random float,c_id bigint,a_name text,p_name text,"+
                    "p_tp_id text,p_pt_id text,obs_type text,d_id bigint,p_value double,p_string text,"+
                    "p_type text,p_unit text,lat double,lon double,ttl bigint,"+
                    "PRIMARY KEY ((a_id,p_tp_id), o_time, uuid)"+
                    ") WITH CLUSTERING ORDER BY (o_time DESC, uuid ASC);");
        }
        catch (AlreadyExistsException e) {
            if(LOG.isTraceEnabled()) LOG.trace("Table <" + name + "> already exists");
        }
    }

    @Override
    public	Map<String, Object> getAssetObservations(List<Long> assetIds, Date from, Date to, Map<String, String> properties) {
        Map<String, Object>	result	= new HashMap<>();
        // When disabled the map holds only "list" and "count", with no "time" entry.
        if(!Environment.getCassandraEnabled()) {
            result.put("list", new ArrayList<>());
            result.put("count", 0);
            return result;
        }
        // Start time for the elapsed milliseconds stored under "time".
        long	t	= System.currentTimeMillis();

        StringBuilder	sb	= new StringBuilder();
        sb.append(createSelectStatement(properties, AssetHistory.class));
        sb.append("FROM ");
        sb.append(assetHistoryName);
        sb.append(" WHERE a_id  ");
        // The asset restriction here comes from CassandraUtil.addIds; the count below builds its
        // own with createAssetStatement.
        sb.append(CassandraUtil.addIds(assetIds));
        sb.append(createTimeClause(from, to));
        // Options come after the WHERE clauses because ORDER BY and the limit must close the
        // statement.
        sb.append(addOptions(properties));
        sb.append("; ");

        if(LOG.isTraceEnabled()) LOG.trace("getAssetObservations(Long assetId, Date from, Date to) select statement: " + sb.toString());
        if(session.isClosed())
            session = cluster.connect(keyspace);

        ResultSet resultSet = session.execute(sb.toString());

        List<AssetHistory>	list	=  readAssetHistoryElement(resultSet, properties);

        result.put("list", list);
        // The count is a second query over the same assets and time window with no type filter; it
        // ignores the options and the random sampling, so it can be larger than the list.
        result.put("count", count(assetIds, null, from, to, assetHistoryName));
        // Covers both the select and the count, in milliseconds.
        result.put("time", System.currentTimeMillis() - t);

        return	result;
    }

    @Override
    public AssetHistory	getAssetObservation(Long assetId, Date observationTime, Map<String, String> properties) {
        // Disabled Cassandra gives null, the same as when no row matches.
        if(!Environment.getCassandraEnabled()) return null;

        StringBuilder	sb	= new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(assetHistoryName);
        // a_id and o_time are the partition key and the first clustering column, so this looks up
        // a row within one partition.
        sb.append(" WHERE a_id = ");
        sb.append(assetId);
        sb.append(" AND o_time = ");
        sb.append(observationTime.getTime());
        // LIMIT 1 picks the first row in the clustering order, the highest uuid among rows with
        // this exact o_time.
        sb.append(" LIMIT 1;");

        if(LOG.isTraceEnabled()) LOG.trace("GetObservation select statement: " + sb.toString());
        if(session.isClosed())
            session = cluster.connect(keyspace);
        ResultSet resultSet = session.execute(sb.toString());

        List<AssetHistory>	list	= readAssetHistoryElement(resultSet, properties);
        // A row can exist and still give null here when properties carries a "random" threshold
        // above that row's stored value.
        return !list.isEmpty()?list.get(0):null;
    }

    @Override
    public long	count(List<Long> assetIds, String typePropertyIdentifier, Date from, Date to, String tableName) {
        if(!Environment.getCassandraEnabled()) return 0;
        StringBuilder	sb	= new StringBuilder();
        sb.append("SELECT COUNT(*) FROM ");
        sb.append(tableName);
        // A null id list adds no asset restriction at all.
        sb.append(createAssetStatement(assetIds));
        // Single quotes are doubled, the CQL escape: it's becomes 'it''s'. Example: ids [7,9],
        // type "temp", from 1000, to 2000 gives WHERE a_id IN (7,9) AND p_tp_id = 'temp' AND
        // o_time > 1000 AND o_time < 2000 allow filtering.
        sb.append((typePropertyIdentifier != null?" AND p_tp_id = '"+typePropertyIdentifier.replace("'", "''")+"'":""));
        sb.append(createTimeClause(from, to));
        // Without p_tp_id only part of the property table's partition key is given.
        sb.append(" allow filtering; ");
        if(LOG.isTraceEnabled()) LOG.trace("CQL: " + sb.toString());
        if(session.isClosed())
            session = cluster.connect(keyspace);
        ResultSet	resultSet	= session.execute(sb.toString());
        // A COUNT(*) query always returns one row, whose column is named "count".
        long count = resultSet.all().get(0).getLong("count");
        if(LOG.isTraceEnabled()) LOG.trace("countAssetObservations: " + count);
        return	count;
    }

    @Override
    public	Map<String, Object>	getAssetProperties(List<Long> assetIds, String typePropertyIdentifier, Date from, Date to,
                                                   String operator, Double value, Map<String, String> properties) {
        long	t	= System.currentTimeMillis();
        Map<String, Object>	result	= new HashMap<>();
        if(!Environment.getCassandraEnabled()) {
            result.put("list", new ArrayList<>());
            result.put("count", 0);
            return result;
        }

        StringBuilder	sb	= new StringBuilder();

        sb.append(createSelectStatement(properties, PropertyHistory.class));

        sb.append("FROM ");
        sb.append(propertyHistoryName);
        // Unlike getAssetObservations, the asset filter here is built locally with = for one id or
        // IN for several.
        sb.append(createAssetStatement(assetIds));

        // A null, empty or "*" property type means no p_tp_id filter, in the list as in the count.
        String typeFilter = (typePropertyIdentifier != null && !typePropertyIdentifier.equals("") && !typePropertyIdentifier.equals("*")) ? typePropertyIdentifier : null;
        if(typeFilter == null)
            ;
        else {
            sb.append(" AND p_tp_id = '");
            sb.append(typeFilter.replace("'", "''"));
            sb.append("'");
        }
        sb.append(createTimeClause(from, to));

        // Only "gt", "lt" and "=" are mapped to >, < and =; the value is appended straight after
        // the operator, for example AND p_value >5.0.
        if(operator != null && value != null) {
            String	op	= null;
            if(operator.equals("gt"))
                op	= ">";
            if(operator.equals("lt"))
                op	= "<";
            if(operator.equals("="))
                op	= "=";

            sb.append(" AND p_value ");
            sb.append(op);
            sb.append(value);
        }

        sb.append(addOptions(properties));
        // Needed because the WHERE clause can name columns outside the key, such as p_value, or
        // only part of the partition key.
        sb.append(" allow filtering;");

        if(LOG.isTraceEnabled()) LOG.trace("getAssetObservations: CQL: " + sb.toString());
        if(session.isClosed())
            session = cluster.connect(keyspace);
        ResultSet	resultSet	= session.execute(sb.toString());

        List<PropertyHistory>	list	= readPropertyHistoryElement(resultSet, properties);

        result.put("list", list);
        // The caller's properties map is changed here, so it must be mutable; the entry is added
        // after the rows have been read.
        properties.put("table", PropertyHistory.class.getSimpleName());
        // The same typeFilter as the list is passed, so the count matches the list's type filter
        // but ignores operator, value and options.
        result.put("count", count(assetIds, typeFilter, from, to, propertyHistoryName));
        result.put("time", System.currentTimeMillis() - t);
        return	result;
    }

    private	List<AssetHistory>	readAssetHistoryElement(ResultSet resultSet, Map<String, String> p) {
        List<AssetHistory>	ap	= new ArrayList<>();
        if(!Environment.getCassandraEnabled()) return ap;

        // Without a "select" entry every field is filled; otherwise each field is filled only if
        // its name occurs as a substring of the select value.
        String select	= p.get("select")==null?"*":p.get("select");
        // Sampling threshold: each stored row carries a uniform random value in [0,1), so a
        // threshold of 0.75 keeps roughly a quarter of the rows. Without one the threshold is 0
        // and no row is skipped.
        float	random	= p.get("random")==null?0:Float.parseFloat(p.get("random"));

        for (Row row : resultSet) {
            // This read is why createSelectStatement always adds the random column for
            // AssetHistory.
            float r=row.getFloat("random");
            if(r<random) continue;

            AssetHistory ah	= new AssetHistory();
            ah.setRandom(r);

            ah.setAssetId(row.getLong("a_id"));
            if(select.contains("*") || select.contains("asset")) {
                ah.setAssetName(row.getString("a_name"));
                ah.setJsonAsset(row.getString("asset"));
            }
            ah.setTimestamp(row.getTimestamp("o_time"));

            // A stored 0, which is also what getLong gives for a null cell, becomes null.
            if(select.contains("*") || select.contains("customerId")) ah.setCustomerId((row.getLong("c_id") == 0)?null:row.getLong("c_id"));
            if(select.contains("*") || select.contains("event")) ah.setEvent(row.getString("event"));
            if(select.contains("*") || select.contains("ttl")) ah.setTtl(row.getLong("ttl"));
            if(select.contains("*") || select.contains("position")) ah.setAssetPosition(row.getString("position"));
            if(select.contains("*") || select.contains("uuid")) ah.setUuid(row.getUUID("uuid"));
            if(select.contains("*") || select.contains("properties")) ah.setProperties(row.getString("properties"));
            if(select.contains("*") || select.contains("source")) {
                ah.setSourceType(row.getString("s_type"));
                ah.setSourceId(row.getLong("s_id"));
                // Filled together with s_type and s_id when "source" is selected, matching the
                // three columns the select adds.
                ah.setJsonSourceInfo(row.getString("s_Info"));
            }
            if(select.contains("*") || select.contains("data")) ah.setJsonData(row.getString("data"));
            ap.add(ah);
        }
        return	ap;
    }

    private List<PropertyHistory> readPropertyHistoryElement(ResultSet resultSet, Map<String, String> p) {
        List<PropertyHistory>	ph	= new ArrayList<>();
        if(!Environment.getCassandraEnabled()) return ph;

        // Because matching is by substring, "valueAsString" also turns on the value field and
        // "observationType" also turns on type, just as in createSelectStatement.
        String select	= p.get("select")==null?"*":p.get("select");

        for (Row row : resultSet) {
            PropertyHistory p2 = new PropertyHistory();
            // Timestamp, asset id, name and both identifiers are always read, because
            // createSelectStatement always selects them for PropertyHistory.
            p2.setTimestamp(row.getTimestamp("o_time"));
            // isNull is checked first so a missing cell becomes null instead of the 0 that getLong
            // returns.
            p2.setAssetId(row.isNull("a_id")?null:row.getLong("a_id"));
            p2.setName(row.getString("p_name"));
            p2.setTypePropertyIdentifier(row.getString("p_tp_id"));
            p2.setPropertyTypeIdentifier(row.getString("p_pt_id"));
            if(select.contains("*") || select.contains("customerId")) p2.setCustomerId(row.isNull("c_id")?null:row.getLong("c_id"));
            if(select.contains("*") || select.contains("assetName")) p2.setAssetName(row.getString("a_name"));
            if(select.contains("*") || select.contains("value")) p2.setValue(row.isNull("p_value")?null:row.getDouble("p_value"));
            if(select.contains("*") || select.contains("valueAsString")) p2.setValueAsString(row.getString("p_string"));
            if(select.contains("*") || select.contains("unit")) p2.setUnit(row.getString("p_unit"));
            if(select.contains("*") || select.contains("type")) p2.setType(row.getString("p_type"));
            if(select.contains("*") || select.contains("observationType")) p2.setObservationType(row.getString("obs_type"));
            if(select.contains("*") || select.contains("deviceId")) p2.setDeviceId(row.isNull("d_id")?null:row.getLong("d_id"));
            if(select.contains("*") || select.contains("receptionTimeStamp")) p2.setReceptionTimestamp(row.getTimestamp("r_time"));

            // These are read without isNull, so a null lon, lat or ttl comes back as 0.
            if(select.contains("*") || select.contains("longitude")) p2.setLongitude(row.getDouble("lon"));
            if(select.contains("*") || select.contains("latitude")) p2.setLatitude(row.getDouble("lat"));
            if(select.contains("*") || select.contains("ttl")) p2.setTtl(row.getLong("ttl"));

            ph.add(p2);
        }
        return	ph;
    }

    private	String	addOptions(Map<String, String>	p) {
        // An empty map adds neither ORDER BY nor a limit, leaving the table's clustering order.
        if(p.isEmpty()) return "";
        // only the two valid sort directions are passed into the query
        String	dir	= "ASC".equalsIgnoreCase(p.get("order"))?"ASC":"DESC";
        StringBuilder	sb	= new StringBuilder();

        sb.append(" ORDER BY o_time ");
        sb.append(dir);

        // The limit text comes from CassandraUtil.addLimit, which receives the same options map.
        sb.append(CassandraUtil.addLimit(p));
        return	sb.toString();
    }

    String	createSelectStatement(Map<String, String> properties, Class<?> cl) {
        String	select	= properties.get("select")!=null?properties.get("select"):"*";

        StringBuilder	sb	= new StringBuilder();
        // A "*" anywhere in the select value selects every column, whatever else it names.
        if(select.contains("*")) {
            sb.append("SELECT *");
        }
        else {
            // a_id and o_time are always selected because both readers always read them.
            sb.append("SELECT a_id, o_time");

            if(select.contains("customerId")) sb.append(", c_id");
            if(select.contains("receptionTimeStamp")) sb.append(", r_time");
            if(select.contains("deviceId")) sb.append(", d_id");
            if(select.contains("latitude")) sb.append(", lat");
            if(select.contains("longitude")) sb.append(", lon");
            if(select.contains("ttl")) sb.append(", ttl");

            // The class is compared by simple name, so any other class gets only the shared
            // columns above.
            if(cl.getSimpleName().equals(AssetHistory.class.getSimpleName())) {
                // random is always selected for AssetHistory because readAssetHistoryElement reads
                // it from every row.
                sb.append(", random"); // todo: hva hvis ikke AssetHistory

                if(select.contains("asset")) sb.append(", a_name, asset");
                if(select.contains("event")) sb.append(", event");
                if(select.contains("source")) sb.append(", s_type, s_id, s_info");
                if(select.contains("position")) sb.append(", position");
                if(select.contains("properties")) sb.append(", properties");
                if(select.contains("uuid")) sb.append(", uuid");
                if(select.contains("data")) sb.append(", data");

            }
            else if(cl.getSimpleName().equals(PropertyHistory.class.getSimpleName())) {
                sb.append(", p_name");
                sb.append(", p_tp_id");
                sb.append(", p_pt_id");

                if(select.contains("value")) sb.append(", p_value");
                if(select.contains("type")) sb.append(", p_type");
                if(select.contains("unit")) sb.append(", p_unit");
                if(select.contains("observationType")) sb.append(", obs_type");
                if(select.contains("assetName")) sb.append(", a_name");
                if(select.contains("valueAsString")) sb.append(", p_string");

            }
        }
        // The trailing space lets the caller append "FROM " directly.
        sb.append(" ");
        return	sb.toString();
    }

    /**
     * Both bounds are exclusive and in epoch milliseconds; a null bound is left out, and two nulls
     * give an empty string. Example: from 1000 and to 2000 gives AND o_time > 1000 AND o_time <
     * 2000.
     */
    String	createTimeClause(Date from, Date to) {
        StringBuilder	sb	= new StringBuilder();
        if(from!=null) {
            sb.append(" AND o_time > ");
            sb.append(from.getTime());
            sb.append(" ");
        }

        if(to!=null) {
            sb.append(" AND ");
            sb.append(" o_time < ");
            sb.append(to.getTime());
            sb.append(" ");
        }
        return	sb.toString();
    }

    /**
     * Gives " WHERE a_id  = 7" for one id and " WHERE a_id  IN (7,9) " for several, so the caller
     * appends the next clause with a leading AND.
     */
    String	createAssetStatement(List<Long> assetIds) {
        if(assetIds==null) return "";

        StringBuilder	sb	= new StringBuilder();
        sb.append(" WHERE a_id ");
        if(assetIds !=null) {
            if(assetIds.size()==1) {
                sb.append(" = ");
                sb.append(assetIds.get(0));
            }
            else {
                sb.append(" IN (");
                boolean first = true;
                for(Long l : assetIds) {
                    if(!first)
                        sb.append(",");
                    sb.append(l);
                    first = false;
                }
                sb.append(") ");
            }
        }
        return	sb.toString();
    }

    /**
     * Builds single-quoted text, not standard JSON: a map {a=1} gives {'a':'1'} and a list ["x",
     * 2] gives ['x',2]. Keys and values are not escaped, map pairs follow keySet order, and any
     * other input, including null, gives an empty string.
     */
    public String createJSONString(final Object p) {
        StringBuilder	sb	= new StringBuilder();

        if(p instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, String>	map = (Map<String, String>) p;
            Set<String> keys = map.keySet();
            boolean first = true;
            sb.append("{");
            // Every map value is quoted as text, whatever its type.
            for (String key : keys) {
                if(first)
                    first = false;
                else
                    sb.append(",");

                sb.append("'");
                sb.append(key);
                sb.append("':'");
                sb.append(map.get(key));
                sb.append("'");
            }
            sb.append("}");
            return	sb.toString();
        }
        else if(p instanceof List<?>) {
            List<?>	list = (List<?>) p;
            sb.append("[");
            boolean first = true;
            for(Object item : list) {
                if(first)
                    first = false;
                else
                    sb.append(",");
                // Only String items are quoted; other items use their toString form.
                if(item instanceof String) {
                    sb.append("'");
                    sb.append(item);
                    sb.append("'");
                }
                else {
                    sb.append(item);
                }
            }
            sb.append("]");
            return	sb.toString();
        }
        return	sb.toString();
    }

    public	void	printNodes() {
        if(!Environment.getCassandraEnabled()) return;
        // Reads the hosts from the cluster metadata and prints one line per host to standard
        // output.
        Set<Host> hosts = cluster.getMetadata().getAllHosts();
        for (Host host:hosts) {
            System.out.printf("Datacenter: %s; Host: %s; Rack: %s\n", host.getDatacenter(), host.getAddress(), host.getRack());
        }
    }

    /**
     * Gives a uniform float in [0,1), stored with each row so that reads can sample by threshold.
     */
    private float	random() {
        return	new Random().nextFloat();
    }
}
