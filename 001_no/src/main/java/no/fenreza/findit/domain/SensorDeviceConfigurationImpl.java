/*
 * Stores a sensor device configuration as a JPA entity with property access, since the mapping
 * annotations sit on the getters. Filter and dependent-sensor settings persist as JSON text and
 * are exposed as maps that are parsed anew on each get and serialized whole on each set. Writing
 * the filter map also recomputes the periodic, timeout and maximumInterval columns from the
 * enabled filters, so those columns match the filters only when filters change through
 * setFilterConfiguration rather than setFilterConfigurationJSON. Several getters substitute
 * defaults for null, some only in the WEB application.
 */
package no.fenreza.findit.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;

@Entity
@Table(name = "SENSOR_CONFIG")
public class SensorDeviceConfigurationImpl implements SensorDeviceConfiguration, Serializable {

	private static final long serialVersionUID = 456543564543545265L;

	private Long id;
	private String resourceId;
	private String name;
	private String description;
	/**
	 * A new instance starts non-periodic, without timeout, not pushing devices and pushing assets;
	 * loading a stored entity replaces these values through the setters.
	 */
	private Boolean periodic = false;
	private Boolean timeout = false;
	/**
	 * Null until setFilterConfiguration derives it.
	 */
	private Long maximumInterval = null;
	private Long deviceHistoryTTL = null;
	private Boolean pushDevice = false;
	private Boolean pushAsset = true;
	private String dependentSensorJson;

	private String filterConfigurationJson;

	private Customer owner;
	private ServiceProvider serviceProvider;
	private Boolean limitDeviceHistoryData;

	@Override
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the resourceId
	 */
	@Override
	public String getResourceId() {
		// In the WEB application a missing id gets a UUID, generated once and kept; null
		// elsewhere.
		if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB)
			resourceId = UUID.randomUUID().toString();
		return resourceId;
	}

	/**
	 * @param resourceId the resourceId to set
	 */
	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Both periodic and timeout are stored columns recomputed by setFilterConfiguration, so a
	 * value set directly lasts only until that method runs again.
	 */
	public Boolean isPeriodic() {
		return periodic;
	}

	public void setPeriodic(Boolean periodic) {
		this.periodic = periodic;
	}

	public Boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(Boolean timeout) {
		this.timeout = timeout;
	}

	@Deprecated
	public Long getMaximumInterval() {
		return maximumInterval;
	}

	@Deprecated
	public void setMaximumInterval(Long maximumInterval) {
		this.maximumInterval = maximumInterval;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getDescription() {
		if (description == null)
			return "";
		return description;
	}

	@Override
	public Long getDeviceHistoryTTL() {
		return deviceHistoryTTL;
	}

	@Override
	public void setDeviceHistoryTTL(Long deviceHistoryTTL) {
		this.deviceHistoryTTL = deviceHistoryTTL;
	}

	@Override
	public Boolean isPushDevice() {
		// A null field reads false in the WEB application and null elsewhere, while a stored true
		// or false is returned unchanged.
		return pushDevice == null ? Environment.getApplicationType() == Environment.Application.WEB ? false : null : pushDevice;
	}

	@Override
	public void setPushDevice(Boolean pushDevice) {
		this.pushDevice = pushDevice;
	}

	@Override
	public Boolean isPushAsset() {
		// Same pattern as isPushDevice but defaulting to true: a null field reads true in WEB and
		// null in other applications.
		return pushAsset == null ? Environment.getApplicationType() == Environment.Application.WEB ? true : null : pushAsset;
	}

	@Override
	public void setPushAsset(Boolean pushAsset) {
		this.pushAsset = pushAsset;
	}

	@Override
	public void setFilterConfigurationJSON(String filterConfigurationJson) {
		this.filterConfigurationJson = filterConfigurationJson;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getFilterConfigurationJSON() {
		// Null reads as an empty JSON object, but getFilterConfiguration checks the field itself,
		// not this getter.
		if (filterConfigurationJson == null)
			return "{}";
		return filterConfigurationJson;
	}

	@Override
	@Transient
	public Map<String, FilterConfiguration> getFilterConfiguration() {
		Map<String, FilterConfiguration> filterConfig = new HashMap<String, FilterConfiguration>();

		if (filterConfigurationJson != null && !filterConfigurationJson.isEmpty()) {
			// Builds a fresh map on each call, so edits to it persist only when it is passed to
			// setFilterConfiguration; every top-level value must be a JSON object, or Gson's
			// getAsJsonObject throws.
			for (Map.Entry<String, JsonElement> kv : new JsonParser().parse(filterConfigurationJson).getAsJsonObject()
					.entrySet()) {
				filterConfig.put(kv.getKey(), new FilterConfiguration(kv.getValue().getAsJsonObject()));
			}
		}

		return filterConfig;
	}

	@Transient
	public void setFilterConfiguration(Map<String, FilterConfiguration> filterConfig) {
		JsonObject filterConfigJson = new JsonObject();

		// Starts from one day in milliseconds, 24 * 3600 * 1000 = 86,400,000, with both flags
		// cleared. Example: enabled periodic filters with intervals 60,000 and 300,000 leave
		// maximumInterval at 60,000 and periodic true, and with none it stays 86,400,000 and
		// periodic false.
		maximumInterval = 24 * 3600 * 1000L;
		periodic = false;
		timeout = false;
		for (Map.Entry<String, FilterConfiguration> kv : filterConfig.entrySet()) {
			// Runs before toJSON, so the stored JSON reflects the value after its parameters are
			// applied.
			kv.getValue().updateFilterConfigFromParameters();
			filterConfigJson.add(kv.getKey(), kv.getValue().toJSON());
			// Disabled filters are still written to the JSON but never affect the flags or the
			// interval, and the null checks avoid unboxing a null Boolean or Long.
			if (kv.getValue().isEnabled() && kv.getValue().isPeriodic() != null && kv.getValue().isPeriodic()
					&& kv.getValue().getMaximumInterval() != null) {
				maximumInterval = Math.min(maximumInterval, kv.getValue().getMaximumInterval());
				periodic = true;
			}
			if (kv.getValue().isEnabled() && kv.getValue().isTimeout() != null && kv.getValue().isTimeout()) {
				timeout = true;
			}
		}
		// Replaces the whole JSON, so keys absent from the map are removed.
		filterConfigurationJson = filterConfigJson.toString();
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getDependentSensorJSON() {
		// Has no default, so this can be null, which getDependentSensors treats like an empty
		// string, as no dependents.
		return dependentSensorJson;
	}

	@Override
	public void setDependentSensorJSON(String dependentSensorJson) {
		this.dependentSensorJson = dependentSensorJson;
	}

	@Override
	@Transient
	public Map<String, DependentSensor> getDependentSensors() {
		Map<String, DependentSensor> dependentSensorConfig = new HashMap<String, DependentSensor>();

		if (getDependentSensorJSON() != null && !getDependentSensorJSON().isEmpty()) {
			for (Map.Entry<String, JsonElement> kv : new JsonParser().parse(getDependentSensorJSON()).getAsJsonObject()
					.entrySet()) {
				dependentSensorConfig.put(kv.getKey(), new DependentSensor(kv.getValue().getAsJsonObject()));
			}
		}

		return dependentSensorConfig;
	}

	@Override
	@Transient
	public void setDependentSensors(Map<String, DependentSensor> dependentSensorConfig) {
		JsonObject dependentSensorJsonObject = new JsonObject();
		for (Map.Entry<String, DependentSensor> kv : dependentSensorConfig.entrySet()) {
			dependentSensorJsonObject.add(kv.getKey(), kv.getValue().toJSON());
		}
		setDependentSensorJSON(dependentSensorJsonObject.toString());
	}

	/**
	 * @return the owner
	 */
	@ManyToOne(targetEntity = CustomerImpl.class, fetch = FetchType.LAZY)
	@Override
	public Customer getOwner() {
		// With lazy fetching the provider may return an uninitialized proxy that loads on first
		// access.
		return owner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(Customer owner) {
		this.owner = owner;
	}

	/**
	 * @return the serviceProvider
	 */
	@ManyToOne(targetEntity = ServiceProviderImpl.class, fetch = FetchType.LAZY)
	@Override
	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	@Override
	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * @return the limitDeviceHistoryData
	 */
	@Override
	public Boolean isLimitDeviceHistoryData() {
		return limitDeviceHistoryData;
	}

	@Override
	public void setLimitDeviceHistoryData(Boolean limitDeviceHistoryData) {
		this.limitDeviceHistoryData = limitDeviceHistoryData;
	}
}
