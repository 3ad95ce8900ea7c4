/*
 * Default provider. Database, billing log and account services are built new on each call and
 * share one CommandHandler, which is loaded lazily by reflection. Cassandra-backed services are
 * singletons taken from getInstance. They are configured from Environment only while Cassandra is
 * enabled and they report themselves unconfigured. Three of them also get a TTL: a day count from
 * a storage property, converted to seconds. With Cassandra disabled, each of these returns its
 * singleton unconfigured and logs a warning. The async service is a singleton. The address lookup
 * service is created on demand around a fresh database service.
 */
package no.fenreza.findit.services;

import no.fenreza.findit.FindItException;
import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.cmd.CommandHandler;
import no.fenreza.findit.services.cassandra.ActivityLogService;
import no.fenreza.findit.services.cassandra.ActivityLogServiceImpl;
import no.fenreza.findit.services.cassandra.DeviceHistoryService;
import no.fenreza.findit.services.cassandra.DeviceHistoryServiceImpl;
import no.fenreza.findit.services.cassandra.EventHistoryService;
import no.fenreza.findit.services.cassandra.EventHistoryServiceImpl;
import no.fenreza.findit.services.cassandra.HistoryDatabaseService;
import no.fenreza.findit.services.cassandra.HistoryDatabaseServiceImpl;
import no.fenreza.findit.services.cassandra.StatisticsCQLService;
import no.fenreza.findit.services.cassandra.StatisticsCQLServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of ServiceFactoryProvider
 * 
 */
public class ServiceFactoryProviderImpl implements ServiceFactoryProvider {

	protected static final Logger LOG = LoggerFactory.getLogger(ServiceFactoryProviderImpl.class);

	public static final String COMMAND_HANDLER_CLASS = "no.fenreza.findit.cmd.hibernate.CommandHandlerImpl";
	/**
	 * Shared by every command-handler-backed service; null until it is set or loaded by
	 * getCommandHandler.
	 */
	private static volatile CommandHandler COMMAND_HANDLER = null;
	/**
	 * 60 * 60 * 24 = 86400 seconds; the L suffix makes the multiplication long arithmetic.
	 */
	private static Long SECONDS_PER_DAY = 60 * 60 * 24L;

	public static synchronized void setCommandHandler(CommandHandler handler) {
		COMMAND_HANDLER = handler;
	}

	/**
	 * Synchronized so that concurrent first callers load the handler only once.
	 */
	public static synchronized CommandHandler getCommandHandler() {
		if (COMMAND_HANDLER == null) {
			loadCommandHandler();
		}
		return COMMAND_HANDLER;
	}

	/**
	 * Tries to instantiate the default command handler class using reflection.
	 * 
	 * @throws FindItException If the command handler class cannot be loaded or instantiated.
	 */
	@SuppressWarnings("unchecked")
	private static void loadCommandHandler() {
		try {
			Class<CommandHandler> cls = (Class<CommandHandler>) Class.forName(COMMAND_HANDLER_CLASS);
			setCommandHandler(cls.newInstance());
		} catch (Exception e) {
			// The handler stays null, so the next getCommandHandler call retries the reflective
			// load.
			throw new FindItException("CommandHandler implementation class " + COMMAND_HANDLER_CLASS
					+ " could not be set.", e);
		}
	}

	@Override
	public DatabaseService createDatabaseService() {
		DatabaseServiceImpl service = new DatabaseServiceImpl();
		// Each call returns a new service, but all of them share the one handler.
		service.setCommandHandler(getCommandHandler());
		return service;
	}

	@Override
	public BillingLogService createBillingLogService() {
		BillingLogServiceImpl service = new BillingLogServiceImpl();
		service.setCommandHandler(getCommandHandler());
		return service;
	}

	@Override
	public HistoryDatabaseService createHistoryDatabaseService() {

		HistoryDatabaseServiceImpl service = HistoryDatabaseServiceImpl.getInstance();

		// Checked before isConfigured, so while Cassandra is off every call returns the singleton
		// unconfigured and logs the warning again.
		if (!Environment.getCassandraEnabled()) {
			LOG.warn("Cassandra disabled");
			return service;
		}

		// A singleton that is already configured is returned as is, so configure runs at most once
		// per successful setup.
		if (service.isConfigured()) {
			return service;
		}
		// Arguments are keyspace, asset and property history table names, host URL and CQL port,
		// all read from Environment.
		service.configure(Environment.getCassandraCQLKeyspace(), Environment.getCassandraAssetHistoryTableName(),
				Environment.getCassandraPropertyHistoryTableName(), Environment.getCassandraUrl(),
				Environment.getCassandraCQLPort());
		LOG.info("Cassandra running, HistoryDatabaseService configured");
		return service;
	}

	@Override
	public DeviceHistoryService createDeviceHistoryService() {

		DeviceHistoryServiceImpl service = DeviceHistoryServiceImpl.getInstance();

		if (!Environment.getCassandraEnabled()) {
			LOG.warn("Cassandra disabled");
			return service;
		}

		if (service.isConfigured()) {
			return service;
		}
		// Takes one table name, unlike the history service, which takes two.
		service.configure(Environment.getCassandraCQLKeyspace(), Environment.getCassandraDeviceHistoryTableName(),
				Environment.getCassandraUrl(), Environment.getCassandraCQLPort());

		LOG.info("Cassandra running, DeviceHistoryService configured");
		return service;
	}

	@Override
	public StatisticsCQLService createStatisticsServiceNoSQL() {
		StatisticsCQLServiceImpl service = StatisticsCQLServiceImpl.getInstance();

		if (!Environment.getCassandraEnabled()) {
			LOG.warn("Cassandra disabled");
			return service;
		}

		if (service.isConfigured()) {
			return service;
		}
		service.configure(Environment.getCassandraCQLKeyspace(), Environment.getCassandraCounterTableName(),
				Environment.getCassandraStateTableName(), Environment.getCassandraUrl(),
				Environment.getCassandraCQLPort());
		// For example, storage.statistic.ttl = 30 gives 30 * 86400 = 2592000 seconds; a missing or
		// non-numeric value throws NumberFormatException.
		Long ttl = Long.valueOf(Environment.getProperty("storage.statistic.ttl")) * SECONDS_PER_DAY;
		service.setTTL(ttl);
		LOG.info("Cassandra running, StatisticsService configured, TTL {}", ttl);
		return service;
	}

	@Override
	public EventHistoryService createEventService() {
		// Typed as the interface, so isConfigured, configure and setTTL must all be declared on
		// EventHistoryService.
		EventHistoryService service = EventHistoryServiceImpl.getInstance();

		if (!Environment.getCassandraEnabled()) {
			LOG.warn("Cassandra disabled");
			return service;
		}

		if (service.isConfigured()) {
			return service;
		}

		service.configure(Environment.getCassandraCQLKeyspace(), Environment.getCassandraEventTableName(),
				Environment.getCassandraUrl(), Environment.getCassandraCQLPort());
		// The TTL property is read only on this configuring path, so a later change in the value
		// has no effect on the singleton.
		Long ttl = Long.valueOf(Environment.getProperty("storage.event.ttl")) * SECONDS_PER_DAY;
		service.setTTL(ttl);
		LOG.info("Cassandra running, EventService configured, TTL {} days", ttl);
		return service;
	}

	@Override
	public ActivityLogService createActivityLogService() {
		ActivityLogServiceImpl service = ActivityLogServiceImpl.getInstance();

		if (!Environment.getCassandraEnabled()) {
			LOG.warn("Cassandra disabled");
			return service;
		}

		if (service.isConfigured()) {
			return service;
		}

		service.configure(Environment.getCassandraCQLKeyspace(), Environment.getCassandraLogHistoryTableName(),
				Environment.getCassandraUrl(), Environment.getCassandraCQLPort());
		// Same conversion: storage.activity.ttl days times 86400 gives seconds.
		Long ttl = Long.valueOf(Environment.getProperty("storage.activity.ttl")) * SECONDS_PER_DAY;
		service.setTTL(ttl);
		LOG.info("Cassandra running, Activity Service configured, TTL {}", ttl);
		return service;
	}

	@Override
	public AsyncService createAsyncService() {
		return AsyncServiceImpl.getInstance();
	}

	@Override
	public AccountService createAccountService() {
		AccountServiceImpl service = new AccountServiceImpl();
		service.setCommandHandler(getCommandHandler());
		return service;
	}

	@Override
	public AddressLookupService createAddressLookupService() {
		AddressLookupServiceImpl service = AddressLookupServiceImpl.getInstance();
		// When getInstance returns null, the result of createInstance, built around a new
		// DatabaseService, is returned.
		if (service == null) {
			return AddressLookupServiceImpl.createInstance(createDatabaseService());
		}
		return service;
	}

}
