/*
 * Declares the contract for a sensor device configuration: identity, name and description, owner
 * and service provider, push and history flags, and filter and dependent-sensor settings offered
 * both as JSON strings and as keyed maps.
 */
package no.fenreza.findit.domain;

import java.util.Map;

public interface SensorDeviceConfiguration {

	String getResourceId();

	void setResourceId(String resourceId);

	String getName();

	String getDescription();

	void setFilterConfigurationJSON(String filterConfigurationJson);

	String getFilterConfigurationJSON();

	Customer getOwner();

	ServiceProvider getServiceProvider();

	void setServiceProvider(ServiceProvider serviceProvider);

	Map<String, FilterConfiguration> getFilterConfiguration();

	Long getDeviceHistoryTTL();

	void setDeviceHistoryTTL(Long deviceHistoryTTL);

	/**
	 * These flags are boxed Booleans, so callers must allow for null.
	 */
	Boolean isPushDevice();

	void setPushDevice(Boolean pushDevice);

	Boolean isPushAsset();

	void setPushAsset(Boolean pushAsset);

	Boolean isLimitDeviceHistoryData();

	void setLimitDeviceHistoryData(Boolean limitDeviceHistoryData);

	Long getId();

	Map<String, DependentSensor> getDependentSensors();

	void setDependentSensors(Map<String, DependentSensor> dependentSensorConfig);

	String getDependentSensorJSON();

	void setDependentSensorJSON(String dependentSensorJson);

}
