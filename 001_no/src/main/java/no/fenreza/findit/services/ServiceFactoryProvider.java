/*
 * Contract for the object that ServiceFactory delegates to. It has one creation method per service
 * type, and each ServiceFactory method calls exactly one of them.
 */
package no.fenreza.findit.services;

import no.fenreza.findit.services.cassandra.ActivityLogService;
import no.fenreza.findit.services.cassandra.DeviceHistoryService;
import no.fenreza.findit.services.cassandra.EventHistoryService;
import no.fenreza.findit.services.cassandra.HistoryDatabaseService;
import no.fenreza.findit.services.cassandra.StatisticsCQLService;

/**
 * Service Factory interface.
 */
public interface ServiceFactoryProvider {

	AccountService createAccountService();

	DatabaseService createDatabaseService();

	BillingLogService createBillingLogService();

	AsyncService createAsyncService();

	AddressLookupService createAddressLookupService();

	HistoryDatabaseService createHistoryDatabaseService();

	StatisticsCQLService createStatisticsServiceNoSQL();

	/**
	 * Called by ServiceFactory.createEventHistoryService; the names of the two methods differ.
	 */
	EventHistoryService createEventService();

	ActivityLogService createActivityLogService();

	DeviceHistoryService createDeviceHistoryService();

}
