/*
 * Holds the application's configuration as static state. A FileProperties store is built over a
 * table of built-in defaults, and every getter reads from that store, parsing numbers and booleans
 * as it goes. reloadProperties re-reads the store and then rebuilds the derived collections:
 * approved IP sets and CIDR range, edge endpoints, wapps, push app configurations and alarm center
 * connections. After that it notifies the registered EnvironmentChangeListeners. The static
 * initializer does not reload, so reloadProperties or setPropertyFile must run before edges, wapps
 * and alarm center connections are anything but null.
 */
package no.fenreza.findit.cfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import no.fenreza.findit.common.FenrezaCommonLoader;
import no.fenreza.findit.util.IpRange;
import no.fenreza.lib.cfg.FileProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Environment {

    // -------------------------------------------------------------------------
    // Logger
    // -------------------------------------------------------------------------
    protected static final Logger LOG = LoggerFactory.getLogger(Environment.class);

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    public static final String HIBERNATE_CONFIG           = "findit.hibernate.cfg";
    /**
     * The default registered for this key is the key's own text, so an unset file still yields a
     * usable file name.
     */
    public static final String SERVICE_PROPERTIES         = "service.properties";
    public static final String FINDIT_PROPERTIES_DEFAULT  = "findit.properties";
    /**
     * Private, unlike the other keys, and read only through getCassandraTTL.
     */
    private static final String CASSANDRA_HISTORY_DEFAULT_TTL = "cassandra_History_default_ttl";
    public static final String APP_INFO                   = "findit.info";
    public static final String DISABLE_CORE_DB_SESSION    = "findit.core.disable_db_session";
    public static final String TAS_SERVER_PORT            = "findit.tas.port.no";
    public static final String TAS_SMS_WEB_URL            = "findit.web.sms.web.url";
    public static final String REDIRECT_OUT               = "findit.redirect_out";
    public static final String AJAX_REFRESH_RATE_ALARMS = "findit.ajax.refresh.rate.alarms";
    public static final String AJAX_REFRESH_RATE_ALARMS_ALARM_CENTER = "findit.ajax.refresh.rate.alarms.alarm_center";
    public static final String AJAX_REFRESH_RATE_DEVICE = "findit.ajax.refresh.rate.device";
    public static final String AJAX_REFRESH_RATE_WIDGET = "findit.ajax.refresh.rate.widget";
    public static final String MAP_TILE_URL = "findit.web.map_tile_url";
    public static final String CASSANDRA_ENABLED  = "cassandra.enabled";
    public static final String CASSANDRA_KEYSPACE = "cassandra.keyspace";
    public static final String CASSANDRA_CQL_KEYSPACE = "cassandra.cql_keyspace";
    public static final String CASSANDRA_URL      = "cassandra.url";
    public static final String CASSANDRA_PORT     = "cassandra.port";
    public static final String CASSANDRA_CQL_PORT = "cassandra.cql_port";
    public static final String CASSANDRA_CQL_ASSET_HISTORY_TABLE_NAME   = "cassandra_cql_asset_history_table_name";
    public static final String CASSANDRA_CQL_DEVICE_HISTORY_TABLE_NAME    = "cassandra_cql_device_history_table_name";
    public static final String CASSANDRA_CQL_PROPERTY_HISTORY_TABLE_NAME    = "cassandra_cql_property_history_table_name";
    public static final String CASSANDRA_CQL_LOG_HISTORY_TABLE_NAME    = "cassandra_cql_log_history_table_name";
    public static final String CASSANDRA_CQL_STATE_TABLE_NAME    = "cassandra_cql_state_table_name";
    public static final String CASSANDRA_CQL_COUNTER_TABLE_NAME    = "cassandra_cql_counter_table_name";
    public static final String CASSANDRA_CQL_EVENT_TABLE_NAME    = "cassandra_cql_event_table_name";
    public static final String CASSANDRA_CQL_SUBSCRIPTION_MESSAGE_TABLE_NAME    = "cassandra_cql_subscription_message_table_name";
    public static final String CASSANDRA_CQL_SUBSCRIPTION_MESSAGE_TTL    = "cassandra_cql_subscription_message_ttl";
    public static final String CASSANDRA_MAX_LIMIT_ROWS    = "cassandra_max_limit_rows";
    public static final String ADDRESS_CACHE_ENABLED      = "address_cache.enabled";
    public static final String ACTIONS_ENABLED            = "actions.enabled";
    public static final String UPGRADE_IN_PROGRESS        = "upgradeInProgress";
    public static final String SMS_PROVIDER               = "sms.provider";
    public static final String SMS_SECRET                 = "sms.secret";
    public static final String SMS_SENDEGA_URL            = "sms.sendega.url";
    public static final String SMS_INTERNAL_URL           = "sms.internal.url";

    public static final String CASSANDRA_HISTORY_ENABLED     = "cassandra_history_enabled";
    public static final String SMS_COMMAND_CLIENT_IP      = "sms_command_client.ip";
    public static final String WEB_APPROVED_SERVICE_OWNER_IP = "web.approved_service_owner_ip";
    public static final String WEB_APPROVED_INTERNAL_IP = "web.approved_internal_ip";
    /**
     * The whole comma-free raw value of this key is handed to the IpRange constructor on each
     * reload; it is not split here.
     */
    public static final String WEB_APPROVED_INTERNAL_CIDRS = "web.approved_internal_cidrs";
    public static final String WEB_BILLING_REPORT_DISABLED = "web.billing_report_disabled";
    public static final String WEB_FIXED_POSITION_ONDEMAND_TIMEOUT = "web.fixed_position_ondemand_timeout";
    public static final String WEB_MAP_URL_QQ             = "web.map_url.qq";
    public static final String WEB_URL                    = "web.url";
    public static final String WEB_CONTEXT                = "web.context";
    public static final String WEB_EMBEDDED_ANGULAR_URL   = "web.embedded_angular_url";
    public static final String WEB_LOCATION_EDITOR_URL    = "web.location_editor_url";
    /**
     * Split on commas during reload without trimming, so whitespace around entries is kept in the
     * wapps list.
     */
    public static final String WEB_WAPP_CSV_LIST          = "web.wapps";
    public static final String WEB_SEND_MAIL_ON_ERROR     = "web.send_mail_on_error";
    public static final String WEB_SHOW_TRACE_ON_ERROR    = "web.show_trace_on_error";

    public static final String WEB_REPORT_SIGNATURE       = "web.report_signature";
    public static final String WEB_WIKI                   = "web.wiki";
    public static final String WEB_TWITTER_ENABLED        = "web.twitter";
    public static final String WEB_INSTANCE_REMINDER      = "web.instance_reminder";

    public static final String LANGUAGE_CSV_URL           = "language_csv_url";

    public static final String LANGUAGE_CSV_HEADER_ORDER  = "language_csv_header_order";

    public static final String SLAVE_MODE                 = "slave_mode";

    public static final String SUPPORT_SMS                = "support.sms";
    public static final String SUPPORT_EMAIL              = "support.email";
    public static final String EMAIL_SENDER               = "email.sender";

    public static final String SIA_URL                    = "sia.url";
    public static final String SIA_PORT                   = "sia.port";
    public static final String SIA_FALLBACK_EMAIL         = "sia.fallback_email";
    public static final String SIA_FALLBACK_SMS           = "sia.fallback_sms";

    public static final String SIA_POLL_ENABLED           = "sia.poll.enabled";
    public static final String SIA_POLL_INTERVAL          = "sia.poll.interval";
    public static final String SIA_POLL_SMS_WARNING_ENABLED    = "sia.poll.warning.sms";
    public static final String SIA_POLL_EMAIL_WARNING_ENABLED  = "sia.poll.warning.email";
    public static final String SIA_ALIVE_NOTIFICATION_INTERVAL = "sia.alive_notification.interval";
    public static final String SIA_ALIVE_NOTIFICATION_CODE = "sia.alive_notification.code";
    public static final String SIA_ALIVE_NOTIFICATION_ZONE = "sia.alive_notification.zone";

    public static final String SIA_POLL_IMEI              = "sia.poll.imei";

    public static final String SIA_REPORT_DOWN_INTERVAL   = "sia.report_down_interval";
    public static final String SIA_REPORT_UP_INTERVAL     = "sia.report_up_interval";

    /**
     * The real lookup key is this name plus "." and the datasource environment, for example
     * "findit.edges.development". It pairs by position with EDGE_CALLBACK_CSV_LIST.
     */
    public static final String EDGE_CSV_LIST              = "findit.edges";
    public static final String EDGE_CALLBACK_CSV_LIST     = "findit.edges.callback";

    public static final String TAS_JSON_SERVLET           = "findit.tas.json_servlet";
    public static final String SERVICE_FACTORY_PROVIDER_CLASS = "findit.service.factory.provider";

    public static final String ADDRESS_LOOKUP_TIMEOUT     = "address_lookup.timeout";

    public static final String MEASURE_MESSAGE_PER_TIME_RATE   = "device.measure_rate_interval";

    public static final String ADDRESSRESOLVER_FENREZA_URL = "address_resolver.fenreza.url";

    public static final String SUBSCRIPTION_PUSH_ENABLED = "subscription_push.enabled";
    public static final String SUBSCRIPTION_PUSH_URL     = "subscription_push.url";
    public static final String SUBSCRIPTION_PUSH_FAIL_ON_ERROR     = "subscription_push.fail_on_error";
    public static final String SUBSCRIPTION_PUSH_TOKEN     = "subscription_push.token";
    public static final String SUBSCRIPTION_PUSH_TIME_TO_STORE     = "subscription_push.time_to_store";

    public static final String EVENT_PUBLISH_URL = "findit.publish.url";
    public static final String EVENT_PUBLISH_ENABLED = "findit.publish.enabled";
    public static final String PUBLISH_AUTH_TOKEN = "findit.publish.auth_token";

    public static final String DEVICE_PROPERTIES          = "device.properties";
    public static final String DEVICE_TYPES               = "device.types";
    public static final String DEVICE_COMMANDS            = "device.commands";
    public static final String UNIT_DEFINITIONS           = "device.units";
    public static final String COUNTRIES                  = "countries";
    public static final String CLASSIFICATIONS            = "classifications";

    /**
     * APNS keys are composed as this prefix, an application identifier, and one of the suffixes
     * below, for example "findit.apns.ios1.app.id".
     */
    public static final String APNS_CONFIGURATION_PREFIX  = "findit.apns.";
    public static final String APNS_APPLICATION_IDENTIFIER  = ".app.id";
    public static final String APNS_CERTIFICATE_FILE      = ".certificate.name";
    public static final String APNS_CERTIFICATE_PASSWORD  = ".certificate.password";
    public static final String APNS_ENVIRONMENT_SANDBOX   = ".environment.sandbox";

    /**
     * GCM keys follow the same prefix + identifier + suffix pattern as APNS; reload joins each app
     * id with the server key of the same identifier.
     */
    public static final String GCM_CONFIGURATION_PREFIX     = "findit.gcm.";
    public static final String GCM_APPLICATION_IDENTIFIER   = ".app.id";
    public static final String GCM_APPLICATION_SERVER_KEY   = ".server.key";

    public static final String DEVICE_FILTER_POLL_INTERVAL   = "device_filter.poll_interval";
    public static final String WEB_RESOURCE_NUMBER = "web.resource_number";
    public static final String RULE_CACHE_VERSION = "rule.cache_version";

    public static final String EDGE_COMMAND_TIMEOUT       = "edge.command_timeout";


    public static final String COORDINATE_BUFFER_ENABLED  = "coordinate_buffer.enabled";
    public static final String COORDINATE_BUFFER_MAX_AGE  = "coordinate_buffer.max_age";

    public static final String RULE_ENGINE_CHANGE_LOG_ENABLED  = "rule_engine_change_log.enabled";

    public static final String OSM_LOOKUP_URL = "osm.lookup.url";
    public static final String OSM_FORWARD_LOOKUP_URL = "osm.forward.lookup.url";
    public static final String OSM_REVERSE_LOOKUP_URL = "osm.reverse.lookup.url";


    public static final String ASSET_FIXED_POSITION_TRANSFER_ENABLED    = "asset_fixed_position_transfer.enabled";

    public static final String TAS_STATUS_SERVLET_URL = "tas.status.servlet.url";

    public static final String STORAGE_ACTIVITY_TTL = "storage.activity.ttl";
    public static final String STORAGE_EVENT_TTL = "storage.event.ttl";
    public static final String STORAGE_STATISTIC_TTL = "storage.statistic.ttl";

    /**
     * Its value chooses the suffix for old-format edge keys and the prefix segment for new-format
     * edge and alarm center keys.
     */
    public static final String DATASOURCE_ENVIRONMENT = "findit.datasource.environment";

    /**
     * Fallback values handed to the global store; filled once in the static block.
     */
    private final static Properties DEFAULT_PROPERTIES;
    /**
     * The single store behind every getter; its file name can be swapped by setPropertyFile.
     */
    private final static FileProperties GLOBAL_PROPERTIES;

    // ------------------------------------------------------------------------
    // Core environment
    // ------------------------------------------------------------------------

    public static enum Application {APP, WEB}

    /**
     * Stays null until setApplicationType is called; nothing in this class sets it.
     */
    private static Application applicationType = null;


    // ------------------------------------------------------------------------
    // Configuration
    // ------------------------------------------------------------------------

    private static Map<String, String> edges = null;
    /**
     * Connection id mapped to that connection's key/value settings; null until the first reload,
     * then replaced with a new map on each one.
     */
    private static Map<String, Map<String, String>> alarmCenterConnections = null;

    /**
     * Null until the first reload; each reload replaces it with a new list.
     */
    private static List<String> wapps = null;
    /**
     * A HashSet, so adding the same listener twice keeps one entry and it is notified once per
     * reload.
     */
    private static Set<EnvironmentChangeListener> listeners = new HashSet<EnvironmentChangeListener>();


    // ------------------------------------------------------------------------
    // General properties
    // ------------------------------------------------------------------------
    private static Map<String, String> apnsPushConfigurations       = new HashMap<String, String>();
    /**
     * Keyed by the app id value (not by the identifier in the key) and mapping to the server key;
     * the APNS map above is keyed by identifier and maps to the app id. Both start empty and are
     * replaced on each reload.
     */
    private static Map<String, String> gcmPushConfigurations        = new HashMap<String, String>();

    /**
     * An empty set means service-owner calls are not restricted; see isServiceOwnerIpApproved.
     */
    private static Set<String> approvedServiceOwnerIp = new HashSet<String>();

    /**
     * Exact-match internal addresses; combined with the CIDR range in isApprovedInternalIp.
     */
    private static Set<String> approvedInternalIps = new HashSet<String>();

    /**
     * An empty range until the first reload builds one from WEB_APPROVED_INTERNAL_CIDRS.
     */
    private static IpRange approvedInternalCidrs = new IpRange();

    // ------------------------------------------------------------------------
    // Initialization
    // ------------------------------------------------------------------------
    static {
        // Only builds defaults and the store; derived collections are not computed here, which is
        // why reloadProperties must be called during startup.
        DEFAULT_PROPERTIES = new Properties();
        DEFAULT_PROPERTIES.setProperty(HIBERNATE_CONFIG, "findit.hibernate.cfg.xml");
        DEFAULT_PROPERTIES.setProperty(SERVICE_PROPERTIES, SERVICE_PROPERTIES);
        DEFAULT_PROPERTIES.setProperty(COORDINATE_BUFFER_ENABLED, "true");
        DEFAULT_PROPERTIES.setProperty(ASSET_FIXED_POSITION_TRANSFER_ENABLED, "true");
        // 5 * 60 * 1000 = 300000, the same value getCoordinateBufferMaxAge falls back to when the
        // key is absent.
        DEFAULT_PROPERTIES.setProperty(COORDINATE_BUFFER_MAX_AGE, String.valueOf(5L * 60L * 1000L));
        DEFAULT_PROPERTIES.setProperty(RULE_ENGINE_CHANGE_LOG_ENABLED, "true");
        DEFAULT_PROPERTIES.setProperty(DEVICE_COMMANDS, "/DeviceCommands.xml");
        DEFAULT_PROPERTIES.setProperty(DEVICE_TYPES, "/DeviceLibrary.xml");
        DEFAULT_PROPERTIES.setProperty(DEVICE_PROPERTIES, "/DeviceProperties.xml");
        DEFAULT_PROPERTIES.setProperty(UNIT_DEFINITIONS, "/UnitDefinitions.xml");
        DEFAULT_PROPERTIES.setProperty(COUNTRIES, "/Countries.xml");
        DEFAULT_PROPERTIES.setProperty(CLASSIFICATIONS, "/Classifications.xml");
        // 3600 * 1000 = 3600000; getDeviceMeasureRateInterval parses this with no fallback of its
        // own.
        DEFAULT_PROPERTIES.setProperty(MEASURE_MESSAGE_PER_TIME_RATE, String.valueOf(3600L * 1000L));
        DEFAULT_PROPERTIES.setProperty(APP_INFO, "app info not set");
        DEFAULT_PROPERTIES.setProperty(DATASOURCE_ENVIRONMENT, "development");
        DEFAULT_PROPERTIES.setProperty(DISABLE_CORE_DB_SESSION, "false");
        DEFAULT_PROPERTIES.setProperty(TAS_SMS_WEB_URL, "http://app.company.example:8084/web/mobile/sms");
        DEFAULT_PROPERTIES.setProperty(SERVICE_FACTORY_PROVIDER_CLASS, "no.fenreza.findit.services.ServiceFactoryProviderImpl");
        DEFAULT_PROPERTIES.setProperty(REDIRECT_OUT, "false");
        DEFAULT_PROPERTIES.setProperty(AJAX_REFRESH_RATE_ALARMS, "60000");
        DEFAULT_PROPERTIES.setProperty(AJAX_REFRESH_RATE_ALARMS_ALARM_CENTER, "10000");
        DEFAULT_PROPERTIES.setProperty(AJAX_REFRESH_RATE_DEVICE, "60000");
        DEFAULT_PROPERTIES.setProperty(AJAX_REFRESH_RATE_WIDGET, "60000");
        DEFAULT_PROPERTIES.setProperty(SLAVE_MODE, "false");
        DEFAULT_PROPERTIES.setProperty(DEVICE_FILTER_POLL_INTERVAL, "10");
        DEFAULT_PROPERTIES.setProperty(ACTIONS_ENABLED, "true");
        DEFAULT_PROPERTIES.setProperty(SMS_PROVIDER, "sendega");
        DEFAULT_PROPERTIES.setProperty(EDGE_COMMAND_TIMEOUT, "30000");
        DEFAULT_PROPERTIES.setProperty(ADDRESS_CACHE_ENABLED, "true");
        // These two literal keys are the same strings as CASSANDRA_ENABLED and CASSANDRA_KEYSPACE.
        DEFAULT_PROPERTIES.setProperty("cassandra.enabled", "false");
        DEFAULT_PROPERTIES.setProperty("cassandra.keyspace", "finditstats");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_URL, "localhost");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_PORT, "9160");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_PORT, "9042");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_KEYSPACE, "findit_history");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_ASSET_HISTORY_TABLE_NAME,"asset_history");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_DEVICE_HISTORY_TABLE_NAME,"device_history");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_PROPERTY_HISTORY_TABLE_NAME,"property_history");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_LOG_HISTORY_TABLE_NAME,"log_history");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_HISTORY_ENABLED, "true");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_HISTORY_DEFAULT_TTL,"31536000");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_STATE_TABLE_NAME,"statistics_state");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_COUNTER_TABLE_NAME,"statistics_counter");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_EVENT_TABLE_NAME,"events");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_SUBSCRIPTION_MESSAGE_TABLE_NAME,"submessages");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_CQL_SUBSCRIPTION_MESSAGE_TTL,"604800");
        DEFAULT_PROPERTIES.setProperty(CASSANDRA_MAX_LIMIT_ROWS,"1000");
        DEFAULT_PROPERTIES.setProperty(SUBSCRIPTION_PUSH_TIME_TO_STORE, "604800");
        DEFAULT_PROPERTIES.setProperty(WEB_RESOURCE_NUMBER, "1");
        DEFAULT_PROPERTIES.setProperty(WEB_MAP_URL_QQ, "http://map.qq.com/api/js?v=2.exp&key=YOUR_QQ_MAP_KEY");
        DEFAULT_PROPERTIES.setProperty(WEB_WIKI, "https://www.tracker.example/documentation/");
        DEFAULT_PROPERTIES.setProperty(SUPPORT_EMAIL, "support@company.example");
        DEFAULT_PROPERTIES.setProperty(SUPPORT_SMS, "4700000000");
        DEFAULT_PROPERTIES.setProperty(WEB_CONTEXT, "web/");
        DEFAULT_PROPERTIES.setProperty(EMAIL_SENDER, "no-reply@tracker.example");
        DEFAULT_PROPERTIES.setProperty(WEB_URL, "http://localhost:8080/");
        DEFAULT_PROPERTIES.setProperty(TAS_JSON_SERVLET, "http://localhost:8090/tas/json");
        DEFAULT_PROPERTIES.setProperty(EVENT_PUBLISH_URL, "http://localhost:8080/api3");
        DEFAULT_PROPERTIES.setProperty(EVENT_PUBLISH_ENABLED, "false");
        // Leading commas are deliberate positions: getLanguageCsvHeaderOrder turns this into two
        // empty columns followed by "key", "default" and the language codes.
        DEFAULT_PROPERTIES.setProperty(LANGUAGE_CSV_HEADER_ORDER, ",,key,default,en_HLS,en_PRS,nl,nl_HLS,nl_PRS,no,no_HLS,no_PRS,se,se_HLS,se_PRS");
        DEFAULT_PROPERTIES.setProperty(LANGUAGE_CSV_URL, "https://docs.google.com/spreadsheet/ccc?key=YOUR_SPREADSHEET_KEY&output=csv");
        DEFAULT_PROPERTIES.setProperty(SIA_POLL_ENABLED, "false");
        DEFAULT_PROPERTIES.setProperty(SIA_POLL_SMS_WARNING_ENABLED, "true");
        DEFAULT_PROPERTIES.setProperty(SIA_POLL_EMAIL_WARNING_ENABLED, "true");
        DEFAULT_PROPERTIES.setProperty(SIA_ALIVE_NOTIFICATION_CODE, "BA");
        DEFAULT_PROPERTIES.setProperty(SIA_ALIVE_NOTIFICATION_ZONE, "00");
        DEFAULT_PROPERTIES.setProperty(STORAGE_ACTIVITY_TTL, "30");
        DEFAULT_PROPERTIES.setProperty(STORAGE_EVENT_TTL, "30");
        DEFAULT_PROPERTIES.setProperty(STORAGE_STATISTIC_TTL, "30");
        DEFAULT_PROPERTIES.setProperty(OSM_FORWARD_LOOKUP_URL, "http://nominatim.openstreetmap.org/search?email=contact@company.example");
        DEFAULT_PROPERTIES.setProperty(OSM_REVERSE_LOOKUP_URL, "http://nominatim.openstreetmap.org/reverse?email=contact@company.example");
        DEFAULT_PROPERTIES.setProperty(TAS_STATUS_SERVLET_URL, "http://localhost:8090/tas/status");
        // This key has no constant in this class, so it is reached only through getProperty with
        // the literal string.
        DEFAULT_PROPERTIES.setProperty("web.idporten.whitelist", "www.tracker.example/, stage.tracker.example/, app.customer.example/");

        // The store is created with the default file name and the defaults table; a later
        // setPropertyFile changes only the file name.
        GLOBAL_PROPERTIES = new FileProperties(Environment.FINDIT_PROPERTIES_DEFAULT,
                                               DEFAULT_PROPERTIES);
    }

    /**
     * Get the defined application type. Either APP or WEB. This property
     * is usually set during bootstrapping.
     *
     * @return Returns the defined applicationType.
     */
    public static Application getApplicationType() {
        // Returns null if setApplicationType has not been called.
        return applicationType;
    }

    /**
     * Sets the application type, a low-level label telling which type of application
     * executes the environment.
     *
     * @param aApplicationType The applicationType to set.
     */
    public static void setApplicationType(Application aApplicationType) {
        // Only stores the label; it does not trigger a reload or notify listeners.
        applicationType = aApplicationType;
    }

    /**
     * Add listener to environment. The listener will get notified on environment change.
     *
     * @param listener The listener to add.
     */
    public static void addListener(EnvironmentChangeListener listener) {
        // Listeners are called at the end of every reloadProperties, after all derived collections
        // are rebuilt.
        listeners.add(listener);
    }

    /**
     * Remove an environment listener.
     *
     * @see #addListener(EnvironmentChangeListener)
     * @param listener The listener to remove.
     */
    public static void removeListener(EnvironmentChangeListener listener) {
        // Removal relies on the listener's equals/hashCode, as the set is a HashSet.
        listeners.remove(listener);
    }

    /**
     * Set new property file and reload configuration. This method will force
     * the environment to load new properties from a property file of your choosing.
     *
     * @param filename The filename, including suffix, of the property file.
     */
    public static void setPropertyFile(String filename) {
        // The name must be set before the reload so that reload reads from the new file.
        GLOBAL_PROPERTIES.setFileName(filename);
        reloadProperties();
    }

    /**
     * Reload environment. Reads environment from properties for the configured
     * environment. It will also notify any listeners about the new environment.
     */
    public static void reloadProperties() {
        // Steps run in a fixed order: reload the store, configure the device library, rebuild IP
        // filters, edges, wapps, push and alarm center maps, then notify listeners. Each later
        // step reads values written by the store reload.
        LOG.info("Configuration reload: " + GLOBAL_PROPERTIES.getFileName());
        // Must come first; every getter and derived collection below reads from the freshly loaded
        // store.
        GLOBAL_PROPERTIES.reload();

        // Read after the reload so the warning reflects the new file's value of
        // DISABLE_CORE_DB_SESSION.
        if (getCoreDBSessionDisabled()) {
            LOG.warn("* * * * * *\n\nCore DB session is disabled.\n\n* * * * * * * *");
        }

        // Passes the six library resource paths (defaults such as "/DeviceLibrary.xml") to the
        // loader, then reloads it.
        try {
            FenrezaCommonLoader.configure(getProperty(DEVICE_COMMANDS),
                                        getProperty(DEVICE_TYPES),
                                        getProperty(DEVICE_PROPERTIES),
                                        getProperty(UNIT_DEFINITIONS),
                                        getProperty(COUNTRIES),
                                        getProperty(CLASSIFICATIONS));
            FenrezaCommonLoader.reload();
        }
        catch (Exception e) {
            // Any exception from the loader is logged and swallowed, so the remaining steps and
            // listener notification still run.
            LOG.error("Failed to load device library: " + e.getMessage(), e);
        }

        // A new set is assigned instead of clearing the old one; callers that kept a reference
        // from getApprovedServiceOwnerIp still see the previous contents.
        approvedServiceOwnerIp = new HashSet<String>();
        if (GLOBAL_PROPERTIES.getProperty(WEB_APPROVED_SERVICE_OWNER_IP) != null ) {
            for (String s : GLOBAL_PROPERTIES.getProperty(WEB_APPROVED_SERVICE_OWNER_IP).split(",")) {
                // Entries are trimmed and blanks dropped: "a , ,b" yields {"a", "b"}.
                if ( ! s.trim().isEmpty() ) {
                    approvedServiceOwnerIp.add(s.trim());
                }
            }
        }

        // Rebuilt the same way as the service owner set: split on commas, trimmed, blanks skipped.
        approvedInternalIps = new HashSet<String>();
        if (GLOBAL_PROPERTIES.getProperty(WEB_APPROVED_INTERNAL_IP) != null ) {
            for (String s : GLOBAL_PROPERTIES.getProperty(WEB_APPROVED_INTERNAL_IP).split(",")) {
                if ( ! s.trim().isEmpty() ) {
                    approvedInternalIps.add(s.trim());
                }
            }
        }

        // The raw value, which may be null when the key is unset, is given to IpRange as is.
        approvedInternalCidrs = new IpRange(GLOBAL_PROPERTIES.getProperty(WEB_APPROVED_INTERNAL_CIDRS));


        // Edges come from two sources: the positional old-format lists just below, then the
        // per-key new format, which can overwrite entries of the same name.
        edges = new HashMap<String, String>();

        String edgesNames; // The index of edge names and edge callbacks should match.



        // With datasource environment "development" this reads "findit.edges.development" and
        // "findit.edges.callback.development".
        edgesNames =
            GLOBAL_PROPERTIES.getProperty(Environment.EDGE_CSV_LIST + "." + getDataSourceEnvironment());
        String edgeCallbacks =
            GLOBAL_PROPERTIES.getProperty(Environment.EDGE_CALLBACK_CSV_LIST + "." + getDataSourceEnvironment());
        LOG.info("Creating edge data from : " + edgesNames + " @ " + edgeCallbacks);


        if (edgesNames != null) {
            final String [] csvEdges = edgesNames.split(",");
            // With no callback list, every named edge falls into the warning branch below and none
            // is added.
            final String [] csvEdgeUrls = edgeCallbacks == null ? new String[0] : edgeCallbacks.split(",");
            // Names and callbacks pair by index: names "a,,b,c" with callbacks "u1,u2,u3" give
            // a→u1 and b→u3, skip the blank at index 1, and warn about c because index 3 has no
            // callback.
            for (int i=0; i<csvEdges.length; i++) {
                if (csvEdges[i] == null || csvEdges[i].trim().length() <= 0) continue;
                if (i >= csvEdgeUrls.length) {
                    LOG.warn("EDGE: no callback configured for " + csvEdges[i].trim());
                    continue;
                }
                LOG.info("EDGE: " + csvEdges[i].trim() + " @ " + csvEdgeUrls[i].trim());
                edges.put(csvEdges[i].trim(), csvEdgeUrls[i].trim());
            }
        }

        // The same local is reused for the wapps list; it no longer holds edge names from here on.
        edgesNames = GLOBAL_PROPERTIES.getProperty(Environment.WEB_WAPP_CSV_LIST);
        wapps = new ArrayList<String>();

        if ( edgesNames != null ) {
            // An empty value still yields one empty-string entry, because "".split(",") returns a
            // one-element array.
            final String [] csvWappNames = edgesNames.split(",");
            for ( String s : csvWappNames ) {
                // Added untrimmed: "x, y" stores "x" and " y".
                wapps.add(s);
            }

        }


        // Now scan through properties to capture new format edge configurations:
        //   findit.edge.[environment].name = [address];
        String prefix = "findit.edge." + getDataSourceEnvironment() + ".";

        // A key "findit.edge.development.hub1" with environment "development" adds hub1 mapped to
        // its value, replacing any old-format edge called hub1.
        for (Object s : getProperties().keySet()) {
            String key = s.toString();

            if (key.startsWith(prefix)) {
                String edgeName = key.substring(prefix.length());
                LOG.info("EDGE (NEW DEF): " + edgeName + " @ " + getProperties().getProperty(key));
                edges.put(edgeName, getProperties().getProperty(key));

            }

        }

        // Now scan through properties to capture APNS and GCM configurations to be used for push notification
        //   findit.apns.[identifier].app.id = [application id]
        //   findit.gcm.[identifier].app.id = [application id]
        //   findit.gcm.[identifier].server.key = [server key]
        apnsPushConfigurations = new HashMap<String, String>();
        // Both push maps are replaced, not cleared, before the scan fills them.
        gcmPushConfigurations = new HashMap<String, String>();
        for (Object s : getProperties().keySet()) {

            final String ss = s.toString().trim();

            // matches requires the whole key to fit the pattern; "findit.apns.ios1.app.id"
            // qualifies.
            if (ss.matches("^findit.apns.(.*).app.id")) {
                // The identifier is the text between the prefix and the first ".app.id": for
                // "findit.apns.ios1.app.id" it is "ios1", and the map gets ios1 → the trimmed app
                // id.
                final String key = ss.substring(Environment.APNS_CONFIGURATION_PREFIX.length(), ss.indexOf(Environment.APNS_APPLICATION_IDENTIFIER));
                final String value = GLOBAL_PROPERTIES.getProperty(ss).trim();

                apnsPushConfigurations.put(key, value);
            } else if ( ss.matches("^findit.gcm.(.*).app.id" ) ){
                // For "findit.gcm.and1.app.id" the identifier is "and1", used to find the matching
                // "findit.gcm.and1.server.key".
                final String identifier = ss.substring(Environment.GCM_CONFIGURATION_PREFIX.length(), ss.indexOf(Environment.GCM_APPLICATION_IDENTIFIER));
                final String key = GLOBAL_PROPERTIES.getProperty(ss).trim();
                // Not trimmed, and null when no server key is configured for that identifier.
                final String value = GLOBAL_PROPERTIES.getProperty(Environment.GCM_CONFIGURATION_PREFIX + identifier + Environment.GCM_APPLICATION_SERVER_KEY);

                // The map key is the app id value, so two identifiers with the same app id keep
                // only the server key put last.
                gcmPushConfigurations.put(key, value);
            }

        }


        // Now scan through properties to capture new format alarm center configurations:
        //   findit.alarmcenter.connection.[environment].[connection.id].[key] = [value];
        alarmCenterConnections = new HashMap<String, Map<String, String>>();

        // Keys look like "findit.alarmcenter.connection.development.ac1.host" when the environment
        // is "development".
        prefix = "findit.alarmcenter.connection." + getDataSourceEnvironment() + ".";

        for (Object s : getProperties().keySet()) {
            String key = s.toString();
            if (key.startsWith(prefix)) {
                // Strips the prefix to "ac1.host", then cuts at the first dot to get "ac1". A key
                // with no dot after the connection id makes indexOf return -1 and substring throw.
                String connectionName = key.substring(prefix.length());
                connectionName = connectionName.substring(0, connectionName.indexOf('.'));
                // Skips the connection id and its dot, giving "host" in the example.
                String propKey = key.substring(prefix.length() + connectionName.length() + 1);
                LOG.info("ALARM CENTER (NEW DEF): " + connectionName + " @ " + getProperties().getProperty(key));

                // Settings for one connection are collected into a single inner map created on
                // first sight of that id.
                Map<String, String> ac = alarmCenterConnections.get(connectionName);
                if (ac == null) {
                    ac = new HashMap<String, String>();
                    alarmCenterConnections.put(connectionName, ac);
                }

                ac.put(propKey, getProperties().getProperty(key));
                LOG.info("ALARM CENTER (NEW PROP): " + propKey + " @ " + getProperties().getProperty(key));
            }
        }


        // Notify listeners about the changed environment
        for (EnvironmentChangeListener listener : listeners) {
            // Done last so listeners see the fully rebuilt state; an exception from a listener
            // ends the loop and later listeners are not called.
            listener.environmentChanged();
        }

    }

    /**
     * Returns a new Properties filled with putAll, so changes to the result never reach the global
     * store.
     */
    public static Properties getProperties() {
        Properties copy = new Properties();
        copy.putAll(GLOBAL_PROPERTIES);
        return copy;
    }

    public static String getDataSourceEnvironment() {
        // Read on every call, so a change made through setDataSourceEnvironment shows here at
        // once, even before a reload.
        return GLOBAL_PROPERTIES.getProperty(DATASOURCE_ENVIRONMENT);
    }

    public static String getProperty(String key) {
        // Returns null when the key is absent from the store.
        return getProperty(key,null);
    }

    public static String getProperty(String key, String defaultValue) {
        // containsKey decides whether the stored value or defaultValue is returned.
        if (GLOBAL_PROPERTIES.containsKey(key)) {
            return GLOBAL_PROPERTIES.getProperty(key);
        }

        return defaultValue;
    }

    /**
     * Returns the set of ip addresses whitelisted to execute service APIs for service owners.
     *
     * @return - Whitelisted (accepted) ip addresses.
     */
    public static Set<String> getApprovedServiceOwnerIp() {
        // Returns the live field, not a copy; a reload assigns a new set rather than changing this
        // one.
        return approvedServiceOwnerIp;
    }

    /**
     * Returns the set of whitelisted internal IP addresses.
     *
     * @return - Whitelisted internal ip addresses.
     */
    public static Set<String> getApprovedInternalIp() {
        return approvedInternalIps;
    }

    /**
     * True if the address falls in the CIDR range or exactly matches an entry of the internal IP
     * list.
     */
    public static  boolean isApprovedInternalIp(String ip) {
        return approvedInternalCidrs.contains(ip) || approvedInternalIps.contains(ip);
    }

    /**
     * Returns whether the service owner used for some service execution should be accepted. This is the case if no
     * whitelist is configured, the IP is whitelisted, or it is an approved internal IP.
     *
     * @see #getApprovedServiceOwnerIp()
     *
     * @param ip - IP of the service owner.
     * @return - Should the execution be accepted.
     */
    public static boolean isServiceOwnerIpApproved(String ip) {
        // An empty whitelist accepts every address; otherwise the address must be listed, or be an
        // approved internal IP.
        return getApprovedServiceOwnerIp().isEmpty() || getApprovedServiceOwnerIp().contains(ip) || isApprovedInternalIp(ip);
    }

    public static Map<String, String> getEdges() {
        // Null until the first reload, then name → callback URL from both edge formats.
        return edges;
    }

    public static String getServiceFactoryProvider() {
        return getProperty(SERVICE_FACTORY_PROVIDER_CLASS);
    }

    public static String getSmsSecret() {
        return getProperty(SMS_SECRET);
    }

    public static String getAppInfo() {
        return getProperty(APP_INFO);
    }

    public static String getWiki() {
        return getProperty(WEB_WIKI);
    }

    public static String getInstanceReminder() {
        return getProperty(WEB_INSTANCE_REMINDER);
    }

    public static long getFixedPositionOndemandTimeout() {
        // Falls back to 6 * 60 * 60 * 1000 = 21600000 when the key is absent; a non-numeric value
        // throws NumberFormatException.
        return Long.parseLong(getProperty(WEB_FIXED_POSITION_ONDEMAND_TIMEOUT, String.valueOf(6L*60L*60L*1000L)));
    }

    public static boolean getTwitterEnabled() {
        // Compared without trimming, unlike getEnabled, so " true" counts as false; an absent key
        // counts as true.
        return getProperty(WEB_TWITTER_ENABLED, "true").equalsIgnoreCase("true");
    }

    public static boolean getBillingReportDisabled() {
        return getProperty(WEB_BILLING_REPORT_DISABLED, "false").equalsIgnoreCase("true");
    }

    public static boolean getAddressCacheEnabled() {
        return getProperty(ADDRESS_CACHE_ENABLED, "true").equalsIgnoreCase("true");
    }

    public static boolean getCoordinateBufferEnabled() {
        return getProperty(COORDINATE_BUFFER_ENABLED, "true").equalsIgnoreCase("true");
    }

    public static long getCoordinateBufferMaxAge() {
        // Same 300000 fallback as the default table.
        return Long.parseLong(getProperty(COORDINATE_BUFFER_MAX_AGE, "" + (5L * 60L * 1000L)));
    }

    public static boolean getRuleEngineChangelogEnabled() {
        return getProperty(RULE_ENGINE_CHANGE_LOG_ENABLED, "true").equalsIgnoreCase("true");
    }


    public static boolean getAssetFixedPositionTransferEnabled() {
        return getProperty(ASSET_FIXED_POSITION_TRANSFER_ENABLED, "true").equalsIgnoreCase("true");
    }

    public static List<String> getSmsCommandClientIp() {
        List<String> l = new ArrayList<String>();
        // "a, b" gives ["a", "b"]; an empty or missing value gives an empty list; ",a" gives ["",
        // "a"] because split keeps leading empties.
        String s = getProperty(SMS_COMMAND_CLIENT_IP, "");
        if (!s.isEmpty()) {
            for (String ss : s.split(",")) {
                l.add(ss.trim());
            }
        }
        return l;
    }

    public static String getAddressResolverFenrezaUrl() {
        return getProperty(ADDRESSRESOLVER_FENREZA_URL);
    }

    public static String getTasJsonServlet() {
        return getProperty(TAS_JSON_SERVLET);
    }

    public static String getEmailSender() {
        return getProperty(EMAIL_SENDER);
    }

    public static String getSiaUrl() {
        return getProperty(SIA_URL);
    }

    public static int getSiaPort() {
        // No fallback here: an unset or non-numeric port makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getProperty(SIA_PORT));
    }

    public static long getDeviceMeasureRateInterval() {
        // Parses the stored interval, 3600000 by default; throws if the file sets a non-numeric
        // value.
        return Long.parseLong(getProperty(MEASURE_MESSAGE_PER_TIME_RATE));
    }

    public static int getAddressLookupTimeout() {
        // Falls back to 1000 when unset.
        return Integer.parseInt(getProperty(ADDRESS_LOOKUP_TIMEOUT,"1000"));
    }

    public static String getSiaFallbackEmail() {
        return getProperty(SIA_FALLBACK_EMAIL);
    }

    public static int getEdgeCommandTimeout() {
        // Uses the default 30000 unless the file overrides it; a non-numeric value throws.
        return Integer.parseInt(getProperty(EDGE_COMMAND_TIMEOUT));
    }

    public static String getSiaFallbackSms() {
        return getProperty(SIA_FALLBACK_SMS);
    }

    public static boolean getSiaPollEnabled() {
        String s = getProperty(SIA_POLL_ENABLED);
        // Absent or any text other than "true" (any case) gives false.
        return s == null ? false : s.equalsIgnoreCase("true");
    }

    public static boolean getSiaPollSmsWarningEnabled() {
        String s = getProperty(SIA_POLL_SMS_WARNING_ENABLED);
        // Unlike getEnabled, an absent key yields true here; only a present non-"true" value
        // disables it.
        return s == null ? true : s.equalsIgnoreCase("true");
    }

    public static boolean getSiaPollEmailWarningEnabled() {
        String s = getProperty(SIA_POLL_EMAIL_WARNING_ENABLED);
        return s == null ? true : s.equalsIgnoreCase("true");
    }

    public static int getSiaPollInterval() {
        // Has no default entry, so the key must be configured or parseInt throws.
        return Integer.parseInt(getProperty(SIA_POLL_INTERVAL));
    }

    public static int getDeviceFilterPollInterval() {
        // Default "10"; parsed on every call.
        return Integer.parseInt(getProperty(DEVICE_FILTER_POLL_INTERVAL));
    }
    /**
     * Returns null when the value is missing, zero or negative: "5" gives 5, "0" or "-3" gives
     * null; a non-numeric value throws.
     */
    public static Integer getSiaAliveNotificationInterval() {
        String v= getProperty(SIA_ALIVE_NOTIFICATION_INTERVAL);
        int i = -1;
        if (v!=null) {
            i = Integer.parseInt(v);
        }
        return i>0 ? i : null;
    }

    public static String getSiaAliveNotificationCode() {
        return getProperty(SIA_ALIVE_NOTIFICATION_CODE);
    }

    public static String getSiaAliveNotificationZone() {
        return getProperty(SIA_ALIVE_NOTIFICATION_ZONE);
    }

    public static String getSiaPollImei() {
        return getProperty(SIA_POLL_IMEI);
    }

    public static long getSiaReportUpInterval() {
        return Long.parseLong(getProperty(SIA_REPORT_UP_INTERVAL));
    }

    public static long getSiaReportDownInterval() {
        return Long.parseLong(getProperty(SIA_REPORT_DOWN_INTERVAL));
    }

    public static boolean getCassandraEnabled() {
        String s = getProperty(CASSANDRA_ENABLED);
        // Null-safe check; the default table sets this key to "false".
        return s == null ? false : s.equalsIgnoreCase("true");
    }
    public static boolean getCassandraHistoryEnabled() {
        String s = getProperty(CASSANDRA_HISTORY_ENABLED);
        // Default is "true"; an absent key would read as false.
        return s == null ? false : s.equalsIgnoreCase("true");
    }

    public static String getCassandraUrl() {
        return getProperty(CASSANDRA_URL);
    }

    public static String getCassandraPort() {
        return getProperty(CASSANDRA_PORT);
    }

    public static String getCassandraKeyspace() {
        return getProperty(CASSANDRA_KEYSPACE);
    }

    public static int getCassandraCQLPort() {
        // Falls back to 9042 when unset; Integer.valueOf is unboxed to int.
        return Integer.valueOf(getProperty(CASSANDRA_CQL_PORT,"9042"));
    }

    public static String getCassandraCQLKeyspace() {
        return getProperty(CASSANDRA_CQL_KEYSPACE);
    }

    public static String getCassandraAssetHistoryTableName() {
        return getProperty(CASSANDRA_CQL_ASSET_HISTORY_TABLE_NAME);
    }

    public static String getCassandraDeviceHistoryTableName() {
        return getProperty(CASSANDRA_CQL_DEVICE_HISTORY_TABLE_NAME);
    }

    public static String getCassandraPropertyHistoryTableName() {
        return getProperty(CASSANDRA_CQL_PROPERTY_HISTORY_TABLE_NAME);
    }

    public static String getCassandraLogHistoryTableName() {
        return getProperty(CASSANDRA_CQL_LOG_HISTORY_TABLE_NAME);
    }

    public static String getCassandraStateTableName() {
        return getProperty(CASSANDRA_CQL_STATE_TABLE_NAME);
    }

    public static String getCassandraCounterTableName() {
        return getProperty(CASSANDRA_CQL_COUNTER_TABLE_NAME);
    }

    public static String getMapTileUrl() {
        return getProperty(MAP_TILE_URL);
    }



    /**
     * Trims and ignores case, so " TRUE " is true; an absent key is false. Many boolean getters
     * below share this rule.
     */
    public static Boolean getEnabled(String key) {
        final String value = getProperty(key);
        return value != null && value.trim().equalsIgnoreCase("true");
    }

    /**
     * Called inside reloadProperties to decide whether to log the disabled-session warning.
     */
    public static Boolean getCoreDBSessionDisabled() {
        return getEnabled(DISABLE_CORE_DB_SESSION);
    }

    public static Boolean getRedirectOut() {
        return getEnabled(REDIRECT_OUT);
    }

    public static boolean getSlaveMode() {
        return getEnabled(SLAVE_MODE);
    }

    public static boolean getActionsEnabled() {
        return  getEnabled(ACTIONS_ENABLED);
    }

    public static boolean getUpgradeInProgress() {
        return  getEnabled(UPGRADE_IN_PROGRESS);
    }

    public static void setDataSourceEnvironment(String env)  {
        // Does nothing for null or for the value already in use, so repeated calls with the same
        // environment log nothing.
        if ( env == null || ( env != null && env.equals(getDataSourceEnvironment()))) {
            return;
        }

        // Only the store is changed; edges, alarm centers and other derived collections keep the
        // old environment's data until reloadProperties runs again.
        GLOBAL_PROPERTIES.setProperty("findit.datasource.environment", env);
        LOG.warn("Global property findit.datasource.environment was reset after normal initialization; value=" + env);
    }

    public static int getTasServerPort() {
        // Has no default entry; an unset port makes parseInt throw.
        return Integer.parseInt(Environment.getProperty(Environment.TAS_SERVER_PORT));
    }

    public static String getSupportSms() {
        return getProperty(SUPPORT_SMS);
    }

    public static String getSupportEmail() {
        return getProperty(SUPPORT_EMAIL);
    }

    public  static String getLanguageCsvUrl() {
        return getProperty(LANGUAGE_CSV_URL);
    }

    public static String[] getLanguageCsvHeaderOrder() {
        // The default ",,key,default,..." splits to ["", "", "key", "default", ...]; split drops
        // trailing empties but keeps leading ones. Throws NullPointerException if the key is
        // absent.
        return getProperty(LANGUAGE_CSV_HEADER_ORDER).split(",");
    }

    public static String getWebResourceNumber() { return getProperty(WEB_RESOURCE_NUMBER); }

    public static String getWebMapUrlQQ() {
        return  getProperty(WEB_MAP_URL_QQ);
    }

    public static String getWebSmsUrl() {
        return getProperty(TAS_SMS_WEB_URL);
    }

    public static String getWebUrl() {
        return getProperty(WEB_URL);
    }

    public static String getWebContext() {
        return getProperty(WEB_CONTEXT);
    }

    public static String getWebEmbeddedAngularUrl() {
        return getProperty(WEB_EMBEDDED_ANGULAR_URL);
    }

    public static String getWebLocationEditorUrl() {
        return getProperty(WEB_LOCATION_EDITOR_URL);
    }

    public static String getWebReportSignature() {
        return getProperty(WEB_REPORT_SIGNATURE);
    }

    public static List<String> getWapps() {
        // Null before the first reload; otherwise the untrimmed entries of web.wapps.
        return wapps;
    }

    public static boolean getWebSendMailOnError() {
        return getEnabled(WEB_SEND_MAIL_ON_ERROR);
    }

    public static boolean getWebShowTraceOnError() {
        return getEnabled(WEB_SHOW_TRACE_ON_ERROR);
    }

    public static String getAjaxRefreshRateAlarm() {
        return getProperty(AJAX_REFRESH_RATE_ALARMS);
    }

    public static String getAjaxRefreshRateAlarmAlarmCenter() {
        return getProperty(AJAX_REFRESH_RATE_ALARMS_ALARM_CENTER);
    }

    public static String getAjaxRefreshRateDevice() {
        return getProperty(AJAX_REFRESH_RATE_DEVICE);
    }

    public static String getAjaxRefreshRateWidget() {
        return getProperty(AJAX_REFRESH_RATE_WIDGET);
    }

    public static Map<String, Map<String, String>> getAlarmCentreConnections() {
        // Null until the first reload; otherwise connection id → settings.
        return alarmCenterConnections;
    }

    public static Map<String, String> getAlarmCentreConnection(String connectionId) {
        // Returns null for an unknown id; reloadProperties must have run first or the map field is
        // null.
        return alarmCenterConnections.get(connectionId);
    }


    public static String getEventPublishUrl() {
        return getProperty(EVENT_PUBLISH_URL);
    }

    public static boolean getEventPublishEnabled() {
        String s = getProperty(EVENT_PUBLISH_ENABLED);
        // Null-safe; the default table sets "false".
        return s == null ? false : s.equalsIgnoreCase("true");
    }

    public static boolean getSubscriptionPushEnabled() {
        String s = getProperty(SUBSCRIPTION_PUSH_ENABLED);
        return s == null ? false : s.equalsIgnoreCase("true");
    }

    public static String getSubscriptionPushUrl() {
        return getProperty(SUBSCRIPTION_PUSH_URL);
    }

    public static String getSubscriptionPushToken() {
        return getProperty(SUBSCRIPTION_PUSH_TOKEN);
    }

    public static boolean getSubscriptionPushFailOnError() {
        String s = getProperty(SUBSCRIPTION_PUSH_FAIL_ON_ERROR);
        return s == null ? false : s.equalsIgnoreCase("true");
    }

    public static long getSubscriptionPushTimeToStore() {
        String s = getProperty(SUBSCRIPTION_PUSH_TIME_TO_STORE);
        // The default is "604800"; an unset or non-numeric value makes parseLong throw.
        return Long.parseLong(s);
    }

    public static String getEventPublishAuthToken() {
        return getProperty(PUBLISH_AUTH_TOKEN);
    }

    public static String getCassandraEventTableName() {
        return getProperty(CASSANDRA_CQL_EVENT_TABLE_NAME);
    }
    public static String getCassandraSubscriptionMessageTableName() {
        return getProperty(CASSANDRA_CQL_SUBSCRIPTION_MESSAGE_TABLE_NAME);
    }

    public static Long getCassandraSubscriptionMessageTtl() {

        // Returns null when unset, otherwise the parsed value; the default table sets "604800".
        if ( getProperty(CASSANDRA_CQL_SUBSCRIPTION_MESSAGE_TTL)!=null) {
            return Long.valueOf(getProperty(CASSANDRA_CQL_SUBSCRIPTION_MESSAGE_TTL));
        } else {
            return null;
        }
    }

    public static Long getCassandraTTL() {

        // Long.valueOf throws NumberFormatException if the key is absent or not numeric; the
        // default table supplies a value.
        return Long.valueOf(getProperty(CASSANDRA_HISTORY_DEFAULT_TTL));

    }

    public static String getCassandraMaxLimitRows() {
        return getProperty(CASSANDRA_MAX_LIMIT_ROWS);
    }


    public static String getAPNSCertificateName(String appID) {
        // For appID "ios1" the key is "findit.apns.ios1.certificate.name"; null if not configured.
        final String key = String.format("%s%s%s", Environment.APNS_CONFIGURATION_PREFIX, appID, Environment.APNS_CERTIFICATE_FILE);
        return getProperty(key);
    }

    public static String getAPNSCertificatePassword(String appID) {
        final String key = String.format("%s%s%s", Environment.APNS_CONFIGURATION_PREFIX, appID, Environment.APNS_CERTIFICATE_PASSWORD);
        return getProperty(key);
    }

    public static boolean useAPNSSandbox(String appID) {
        final String key = String.format("%s%s%s", Environment.APNS_CONFIGURATION_PREFIX, appID, Environment.APNS_ENVIRONMENT_SANDBOX);
        // Uses getEnabled, so a missing sandbox key means false.
        return getEnabled(key);
    }

    public static String getOSMForwardLookupURL() {
        return getProperty(OSM_FORWARD_LOOKUP_URL);
    }

    public static String getOSMReverseLookupURL() {
        return getProperty(OSM_REVERSE_LOOKUP_URL);
    }

    public static String getGCMServerKey(String appID) {
       // Looks up by app id value, because reload keys the GCM map by app id and stores the server
       // key as its value.
       return  gcmPushConfigurations.get(appID);
    }

    /**
     * Returns the live map, replaced on each reload; keys are app ids, values are server keys.
     */
    public static Map<String,String> getGCMAppIDs() {return  gcmPushConfigurations;}

    /**
     * Returns the live map; keys are identifiers from the property names, values are app ids.
     */
    public static Map<String,String> getApnsAppIDs() {return  apnsPushConfigurations;}

    public static String getTASStatusUrlForCommand(String command) {
        // Appends "?command=" and the command without any URL encoding; if the URL key were unset
        // the result would start with "null".
        return getProperty(TAS_STATUS_SERVLET_URL) + "?command=" + command;
    }

    public static Long getRuleCacheVersion () {
        // Falls back to 1 when unset; a non-numeric value throws NumberFormatException.
        return Long.parseLong(getProperty(RULE_CACHE_VERSION, "1"));
    }


}
