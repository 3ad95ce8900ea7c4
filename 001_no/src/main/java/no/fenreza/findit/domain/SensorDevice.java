/*
 * Declares the contract for a sensor device that also acts as a PositionProvider, covering
 * identity and naming, the owning customer and service provider, tracking and positioning flags, a
 * counter, timestamps, message-rate figures and an attached SensorDeviceConfiguration. Most
 * property groups come as a pair of a string accessor and a map accessor, as for the additional,
 * accumulated, command, primary, filter config, filter state and per-filter timeout properties.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.Map;

public interface SensorDevice extends PositionProvider {

	boolean isDeleted();

	boolean isPositioned();

	void setPositioned(boolean positioned);

	String getSubscriptionCriteria();

	void setSubscriptionCriteria(String subscriptionCriteria);

	String getUuid();

	void setUuid(String uuid);

	@Override
	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	Customer getOwner();

	void setOwner(Customer owner);

	String getSensorDeviceType();

	void setSensorDeviceType(String sensorDeviceType);

	boolean isTracked();

	void setTracked(boolean tracked);

	String getAdditionalPropertiesString();

	void setAdditionalPropertiesString(String additionalPropertiesString);

	Map<String, String> getAdditionalProperties();

	void setAdditionalProperties(Map<String, String> additionalProperties);

	@Override
	Long getCounter();

	@Override
	void setCounter(Long counter);

	void incrementCounter();

	ServiceProvider getServiceProvider();

	void setServiceProvider(ServiceProvider serviceProvider);

	/**
	 * No setter is declared for origin, and the same holds for the customer and service provider
	 * ids, the GPS trust delay and the message-rate values.
	 */
	String getOrigin();

	Long getLastBeaconUpdate();

	String getFilterConfigString();

	void setFilterConfigString(String filterConfigString);

	String getFilterStateString();

	void setFilterStateString(String filterStateString);

	void setFilterState(Map<String, String> filterState);

	Map<String, String> getFilterState();

	Map<String, String> getFilterConfig();

	void setFilterConfig(Map<String, String> filterConfig);

	/**
	 * These give the owner and service provider ids directly, separately from getOwner and
	 * getServiceProvider.
	 */
	Long getCustomerId();

	Long getServiceProviderId();

	void setLastBeaconUpdate(Long lastBeaconUpdate);

	/**
	 * Unlike isDeleted, isPositioned and isTracked, this returns a boxed Boolean, so callers
	 * should allow for null before unboxing.
	 */
	Boolean isActive();

	String getAccumulatedPropertiesString();

	void setAccumulatedPropertiesString(String accumulatedPropertiesString);

	Map<String, String> getAccumulatedProperties();

	void setAccumulatedProperties(Map<String, String> accumulatedProperties);

	String getCommandPropertiesString();

	void setCommandPropertiesString(String commandPropertiesString);

	Map<String, String> getCommandProperties();

	void setCommandProperties(Map<String, String> commandProperties);

	Date getLastSeen();

	void setLastSeen(Date lastSeen);

	void setPrimaryPropertiesString(String primaryPropertiesString);

	String getPrimaryPropertiesString();

	Map<String, String> getPrimaryProperties();

	void setPrimaryProperties(Map<String, String> primaryProperties);

	Long getDelayBeforeGpsTrust();

	void beginTransitiveToPermanent(Date date);

	Double getMessagesPerHour();

	Date getMessagesPerTimeMeasurement();

	Long getMessagesPerTimeCounter();

	SensorDeviceConfiguration getSensorDeviceConfiguration();

	void setSensorDeviceConfiguration(SensorDeviceConfiguration sensorDeviceConfiguration);

	void setNextTimeoutPerFilterString(String nextTimeoutPerFilterString);

	String getNextTimeoutPerFilterString();

	Map<String, String> getNextTimeoutPerFilter();

	void setNextTimeoutPerFilter(Map<String, String> nextTimeoutPerFilter);

	/**
	 * Declared as Long, so the value may be null and callers comparing it with a time must check
	 * for that first.
	 */
	Long getNextFilterTimeout();

	void setNextFilterTimeout(Long nextFilterTimeout);

}
