/*
 * Hands out service instances by forwarding each create call to one shared ServiceFactoryProvider.
 * The provider sits in a volatile static field and is loaded lazily on the first request. The
 * class name comes from Environment, or from PROVIDER_CLASS when none is configured, and is
 * instantiated by reflection. Calling setServiceFactoryProvider first installs a provider
 * directly, so no reflection happens. Whether a create call returns a new or a shared object is up
 * to the provider.
 */
package no.fenreza.findit.services;

import no.fenreza.findit.FindItException;
import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.services.cassandra.ActivityLogService;
import no.fenreza.findit.services.cassandra.DeviceHistoryService;
import no.fenreza.findit.services.cassandra.EventHistoryService;
import no.fenreza.findit.services.cassandra.HistoryDatabaseService;
import no.fenreza.findit.services.cassandra.StatisticsCQLService;

/**
 * Service Factory class.
 */
public class ServiceFactory {

	/**
	 * Fallback class name used when Environment names no provider; it is created reflectively, so
	 * it needs an accessible no-argument constructor.
	 */
	public static final String PROVIDER_CLASS = "no.fenreza.findit.services.ServiceFactoryProviderImpl";

	/**
	 * Null until it is set explicitly or loaded by the first getServiceFactoryProvider call.
	 */
	private static volatile ServiceFactoryProvider PROVIDER = null;

	public static DatabaseService createDatabaseService() {
		return getServiceFactoryProvider().createDatabaseService();
	}

	public static DeviceHistoryService createDeviceHistoryService() {
		return getServiceFactoryProvider().createDeviceHistoryService();
	}

	public static StatisticsCQLService createStatisticsServiceNoSQL() {
		return getServiceFactoryProvider().createStatisticsServiceNoSQL();
	}

	public static EventHistoryService createEventHistoryService() {
		return getServiceFactoryProvider().createEventService();
	}

	public static ActivityLogService createActivityLogService() {
		return getServiceFactoryProvider().createActivityLogService();
	}

	public static AsyncService createAsyncService() {
		return getServiceFactoryProvider().createAsyncService();
	}

	public static AccountService createAccountService() {
		return getServiceFactoryProvider().createAccountService();
	}

	public static BillingLogService createBillingLogService() {
		return getServiceFactoryProvider().createBillingLogService();
	}

	public static AddressLookupService createAddressLookupService() {
		return getServiceFactoryProvider().createAddressLookupService();
	}

	public static HistoryDatabaseService createHistoryDatabaseService() {
		return getServiceFactoryProvider().createHistoryDatabaseService();
	}

	/**
	 * Replaces the provider for all later create calls; setting null makes the next request load
	 * one again from configuration.
	 */
	public static synchronized void setServiceFactoryProvider(ServiceFactoryProvider provider) {
		PROVIDER = provider;
	}

	/**
	 * Get the service factory to use. This method is not exposed.
	 * 
	 * @return The service factory provider.
	 */
	protected static synchronized ServiceFactoryProvider getServiceFactoryProvider() {
		// The check and the load run under the class lock, so concurrent first callers create only
		// one provider.
		if (PROVIDER == null) {
			loadProvider();
		}
		return PROVIDER;
	}

	/**
	 * Tries to instantiate the service factory provider configured in the environment using reflection.
	 * 
	 * @throws FindItException If the provider class cannot be loaded or instantiated.
	 */
	@SuppressWarnings("unchecked")
	private static void loadProvider() {
		String clazz = Environment.getServiceFactoryProvider();
		try {
			// If no provider is configured, we use the default provider
			if (clazz == null) {
				clazz = PROVIDER_CLASS;
			}
			Class<ServiceFactoryProvider> cls = (Class<ServiceFactoryProvider>) Class.forName(clazz);
			// The synchronized setter takes the same class lock the getter already holds, so this
			// reentrant call does not block.
			setServiceFactoryProvider(cls.newInstance());
		} catch (Exception e) {
			// Any failure, including an unknown class, a failed constructor or a wrong type,
			// leaves PROVIDER null, so the next request tries to load again.
			throw new FindItException("Factory implementation class " + clazz + " could not be set.", e);
		}
	}
}
