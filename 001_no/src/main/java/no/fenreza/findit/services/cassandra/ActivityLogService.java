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

	/**
	 * The log overloads differ in the entry's text source: a free message, with or without extra
	 * properties, or an ActivityLogKey.
	 */
	ActivityLogItem log(Long accountId, Long userId, TinyDomainObject asset, TinyDomainObject device,
			List<TinyDomainObject> related, HashMap<String, String> properties, String message, String... params)
			throws ServiceException;

	ActivityLogItem log(Long accountId, Long userId, TinyDomainObject asset, TinyDomainObject device,
			List<TinyDomainObject> related, String message, String... params) throws ServiceException;

	ActivityLogItem log(Long accountId, Long userId, TinyDomainObject asset, TinyDomainObject device,
			List<TinyDomainObject> related, ActivityLogKey key, String... params) throws ServiceException;

	/**
	 * In seconds: the default provider passes the configured days times 86400.
	 */
	void setTTL(Long ttl);

	List<ActivityLogItem> getActivityLogs(Long accountId, Long userId, Date from, Date to, String type,
			Map<String, String> filter);

	List<ActivityLogItem> getActivityLogs(Long accountId, Long userId, Date from, Date to, String type,
			Long related, String relatedValue, Long principal, String principalValue, Map<String, String> filter);

	/**
	 * The default provider configures the shared instance only while this returns false.
	 */
	boolean isConfigured();

}
