/*
 * Declares the contract for a push delivery subscription: which customer and objects it covers,
 * the protocol and format with their key-value settings, select and filter lists, a time to live,
 * and delivery bookkeeping. SubscriptionImpl implements it as a JPA entity, storing each list and
 * map as one text column behind these accessors.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface Subscription {
	String getSubscriptionId();

	void setSubscriptionId(String subscriptionId);

	Boolean getActive();

	void setActive(Boolean active);

	Long getCustomerId();

	void setCustomerId(Long customerId);

	List<String> getObjectIds();

	void setObjectIds(List<String> oid);

	String getObjectType();

	void setObjectType(String objectType);

	String getProtocolType();

	void setProtocolType(String protocolType);

	Map<String, String> getProtocolData();

	void setProtocolData(Map<String, String> protocolData);

	String getFormatType();

	void setFormatType(String formatType);

	Map<String, String> getFormatData();

	void setFormatData(Map<String, String> formatData);

	Long getTimeToLive();

	void setTimeToLive(Long timeToLive);

	List<String> getSelect();

	void setSelect(List<String> select);

	List<String> getFilter();

	void setFilter(List<String> filter);

	void setDelivered(Date delivered);

	Date getDelivered();

	SubscriptionCommunicationStatus getCommunicationStatus();

	void setCommunicationStatus(SubscriptionCommunicationStatus status);

	/**
	 * Attempt and the message counts are counters; in SubscriptionImpl an unset value reads as 0
	 * rather than null.
	 */
	Long getAttempt();

	void setAttempt(Long attempt);

	Long getMessagesDelivered();

	void setMessagesDelivered(Long delivered);

	Long getMessagesFailed();

	void setMessagesFailed(Long failed);
	
	String getErrorData();

	void setErrorData(String errorData);

	Date getLastDelivered();

	void setLastDelivered(Date lastDelivered);

	Date getLastFailed();

	void setLastFailed(Date lastFailed);

	Boolean isGenerateEventOnFailure();

	void setGenerateEventOnFailure(Boolean generateEventOnFailure);
}
