/*
 * Writes and queries activity log entries scoped by customer and provider. The log overloads
 * differ in how the message is given: a string key, a string key with extra key-value data, or an
 * ActivityLogKey. Each takes format arguments as varargs.
 */
package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.services.ServiceException;
import no.fenreza.findit.util.TinyDomainObject;

/**
 * Activity log service
 */
public interface ActivityLogService {

	ActivityLogItem log(Long customerId, Long providerId, TinyDomainObject source, TinyDomainObject obj,
			List<TinyDomainObject> data, HashMap<String, String> additionalData, String languageKey, String... languageArguments)
			throws ServiceException;

	ActivityLogItem log(Long customerId, Long providerId, TinyDomainObject source, TinyDomainObject obj,
			List<TinyDomainObject> data, String languageKey, String... languageArguments) throws ServiceException;

	ActivityLogItem log(Long customerId, Long providerId, TinyDomainObject source, TinyDomainObject obj,
			List<TinyDomainObject> data, ActivityLogKey languageKey, String... languageArguments) throws ServiceException;

	/**
	 * The default provider passes seconds here, converted from a day count.
	 */
	void setTTL(Long ttl);

	List<ActivityLogItem> getActivityLogs(Long customerId, Long providerId, Date from, Date to, String messageKey,
			Map<String, String> filter);

	/**
	 * Extends the other query by narrowing results to a source and an object, each given by id and
	 * type.
	 */
	List<ActivityLogItem> getActivityLogs(Long customerId, Long providerId, Date from, Date to, String messageKey,
			Long sourceId, String sourceType, Long objectId, String objectType, Map<String, String> filter);

	/**
	 * The default provider configures the singleton only while this returns false.
	 */
	boolean isConfigured();

}
