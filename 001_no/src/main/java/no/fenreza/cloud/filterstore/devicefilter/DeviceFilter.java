/*
 * Runs a device's incoming observation through a fixed, ordered chain of filter subclasses and
 * gathers the observations and actions they produce. For a sensor device, applyAllFilters builds
 * one PotentialObservation, with the device's visible configuration properties appended as
 * "config." values, then hands each filter the current list; whatever a filter returns becomes the
 * input of the next, so a filter can pass, drop or split observations. All filters in one run
 * share the device's filter-state and accumulated-property maps, which they read and write and
 * which each filter writes back to the device when it changed them. After the chain, every filter
 * sees the final observations and contributes the actions it queued through perform. A separate
 * asset path chains Position values, and timeout and update drive a single filter's hooks outside
 * a full run.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import io.prometheus.client.Summary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import no.fenreza.expressionfilter.ExpressionGroup;
import no.fenreza.findit.common.device.DeviceDescription;
import no.fenreza.findit.common.device.DeviceLibrary;
import no.fenreza.findit.common.device.DeviceParameterDescription;
import no.fenreza.findit.common.device.DevicePropertyDescription;
import no.fenreza.findit.common.device.DevicePropertyListItem;
import no.fenreza.findit.domain.Action;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.FilterConfiguration;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.TagImpl;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeviceFilter {
	
	static protected final Logger LOG = LoggerFactory.getLogger(DeviceFilter.class);
	/**
	 * Shared by every filter and every thread; SimpleDateFormat is not thread-safe, which is why
	 * parseTime locks on it. No zone is set, so the JVM default time zone applies.
	 */
	protected final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	/**
	 * Per-filter overrides keyed by filter code; getConfiguration, isEnabled and perform look up
	 * this filter's entry in it. Set for each run by setDevice.
	 */
	private Map<String, FilterConfiguration> filterConfiguration;
	/**
	 * Device-wide properties shared by all filters in a run and not namespaced by code; written
	 * back to the device by done only when this filter changed state.
	 */
	private Map<String, String> accumulatedProperties;
	/**
	 * Device filter state shared by all filters in a run; this filter's own entries are stored
	 * under code + "_" + key by get and set.
	 */
	private Map<String, String> state;
	/**
	 * Actions queued by perform during this instance's life and read by applyAllFilters after the
	 * chain. Each call of getFilters makes new instances, so the list starts empty in every
	 * applyAllFilters run.
	 */
	private List<ActionResult> actions = new ArrayList<ActionResult>();
	/**
	 * Reset by setDevice and raised by set or setAccumulatedProperty; decides whether done copies
	 * the maps back to the device.
	 */
	private boolean stateChanged;
	/**
	 * Non-null only between setDevice and done, which clears it.
	 */
	private SensorDevice device;
	/**
	 * Namespaces this filter's state keys, timeout entries, configuration entry and latency label.
	 */
	private final String code;

	/**
	 * Latency of each filter per call, labelled "asset" or "device" for the path plus the filter
	 * code; timed in a finally block so a failing filter is still recorded.
	 */
	private static final Summary filterLatency = Summary.build()
		.name("tellucloud_filterstore_filter_latency_seconds")
		.help("Filter latency in seconds")
		.labelNames("object", "filter")
		.register();
	
	/**
	 * The order here is the pipeline order, since each filter consumes the previous one's output;
	 * new instances are built on every call, so no per-instance data survives between runs.
	 */
	public static List<DeviceFilter> getFilters() {
		List<DeviceFilter> filterList = new ArrayList<DeviceFilter>();
		filterList.add(new BasicPositionFilter());
		filterList.add(new IndoorLocationResolveFilter());
		filterList.add(new BeaconResolveFilter());
		filterList.add(new FixedPositionFilter());
		filterList.add(new PlacementFilter());
		filterList.add(new CommandAckFilter());
		filterList.add(new GPSWithBeaconFilter());
		filterList.add(new StatisticsFilter());
		filterList.add(new TagResolveFilter());
		filterList.add(new InsideZoneFilter());
		filterList.add(new AddressLookupFilter());
		filterList.add(new EventDeductionFilter());
		filterList.add(new AccumulatedPropertiesFilter());
		filterList.add(new ObservationHashFilter());
		filterList.add(new ExternalIdFilter());
		filterList.add(new AliveFilter());
		filterList.add(new HeartbeatFilter());
		filterList.add(new BatteryFilter());
		filterList.add(new DiscardFilter()); //Last in the pipeline
		return filterList;
	}
	
	/**
	 * Result of the asset path: the Position after the last filter; applyAllFilters only sets
	 * observation.
	 */
	public static class AssetFilterResult {
		public Position observation;
		public List<Action> actions = new ArrayList<Action>();
	}
	/**
	 * Result of the device path: the observations left after the last filter plus the actions
	 * every filter queued.
	 */
	public static class DeviceFilterResult {
		public List<PotentialObservation> potentialObservations = new ArrayList<PotentialObservation>();
		public List<ActionResult> actions = new ArrayList<ActionResult>();
	}
	
	/**
	 * One queued action together with the placeholder values built for it by perform; replacements
	 * stays null when the one-argument constructor is used.
	 */
	public static class ActionResult {
		public Map<String, String> replacements;
		public Action action;
		
		public ActionResult(Action action) {
			this.action = action;
		}

		public ActionResult(Action action, Map<String, String> replacements) {
			this.action = action;
			this.replacements = replacements;
		}
		
	}
	
	/**
	 * Chains the asset overload of apply through every filter: each filter's returned Position is
	 * the input of the next and is also stored as the result, so the last filter's return wins.
	 * intraFilterData is one map shared by all filters in this call for passing values along.
	 * Filters that do not override this overload return the position unchanged, and setDevice is
	 * not called on this path.
	 */
	public static AssetFilterResult applyAllFilters(Customer owner, Asset asset, Position p) throws Exception {
		List<DeviceFilter> filters = getFilters();
		Map<String, Object> intraFilterData = new HashMap<String, Object>();
		AssetFilterResult result = new AssetFilterResult();
		for (DeviceFilter f : filters) {
			Summary.Timer timer = filterLatency.labels("asset", f.getCode()).startTimer();
			try {
				if (LOG.isDebugEnabled()) LOG.debug(new StringBuilder("FILTER/ASSET = ").append(f.getCode()).append(" {").toString());
				result.observation = p = f.apply(intraFilterData, owner, p, asset);
			} finally {
				timer.observeDuration();
			}
		}
		return result;
	}
	
	
	/**
	 * Step one builds the initial observation; step two runs each filter with before, apply per
	 * observation, after and then done, replacing the observation list with what the filter
	 * returned; step three lets every filter inspect the final list and collects the queued
	 * actions. An exception from any filter ends the whole call once its timer is recorded.
	 */
	public static DeviceFilterResult applyAllFilters(SensorDevice device, Position p, List<Pair<String,String>> transientObservedValues, List<Pair<String,String>> permanentObservedValues) throws Exception {
		boolean anyStateChanged = false;
		boolean stateChanged = false;
		DeviceFilterResult result = new DeviceFilterResult();
		
		// The cast requires p to be a PositionImpl; a non-null position of another Position type
		// throws ClassCastException.
		PotentialObservation initialObservation = new PotentialObservation((PositionImpl)p, transientObservedValues, permanentObservedValues);
		
		// May be null for an unknown device type, in which case no property is treated as hidden.
		DeviceDescription dd = DeviceLibrary.getDevice(device.getSensorDeviceType());
		

		Map<String, String> primaryProperties = device.getPrimaryProperties();
		for (String k : primaryProperties.keySet()) {
			boolean hidden = false;
			// Labelled block: break search leaves the scan as soon as a hidden parameter with this
			// name is found.
			search : if (dd != null) {
				for (DeviceParameterDescription dpd : dd.getParameters()) {
					if (dpd.getName().equals(k) && dpd.isHidden()) {
						hidden = true;
						break search;
					}
				}
			}
			// Visible configuration values ride along as transient observed values named
			// "config.<key>", e.g. property interval=60 becomes config.interval=60, so filters and
			// criteria can match on them.
			if (!hidden) {
				initialObservation.getTransientObservedValues().add(new Pair<String,String>(new StringBuilder("config.").append(k).toString(), primaryProperties.get(k)));
			}
		}
		
		result.potentialObservations.add(initialObservation);
		List<DeviceFilter> filters = getFilters();
		Map<String, String> filterState = device.getFilterState();
		Map<String, String> accumulatedProps = device.getAccumulatedProperties();
		// Without a device configuration an empty map is used, so every filter falls back to its
		// defaults.
		Map<String, FilterConfiguration> filterConfig = null;
		if (device.getSensorDeviceConfiguration() != null) {
			LOG.trace("USING FILTER CONFIG {}", device.getSensorDeviceConfiguration().getName());
			filterConfig = device.getSensorDeviceConfiguration().getFilterConfiguration();
		} else {
			LOG.trace("USING FILTER CONFIG DEFAULT");
			filterConfig = new HashMap<String, FilterConfiguration>();
		}
		for (DeviceFilter f : filters) {
			Summary.Timer timer = filterLatency.labels("device", f.getCode()).startTimer();
			try {
				// Every filter gets the same state, accumulated-property and configuration maps,
				// so a value set by an earlier filter is visible to later ones in this run.
				f.setDevice(device, filterState, filterConfig, accumulatedProps);
				// Outputs go into a fresh list so observations produced by this filter are not fed
				// back into it during the same pass.
				List<PotentialObservation> temporaryObservations = new ArrayList<PotentialObservation>();
				f.before();
				for (PotentialObservation po : result.potentialObservations) {
					List<PotentialObservation> tmp = f.apply(po, device);
					temporaryObservations.addAll(tmp);
				}
				f.after();
				// Writes state back to the device if this filter changed it and clears the device
				// reference, so getDevice returns null for this filter from here on.
				stateChanged = f.done();
				result.potentialObservations = temporaryObservations;
				anyStateChanged = anyStateChanged || stateChanged;
			} finally {
				timer.observeDuration();
			}
		}
		
		// Runs only after every filter has finished, so each filter sees the final surviving
		// observations rather than its own output.
		for (DeviceFilter f : filters) {
			f.processFilterResult(result.potentialObservations);
			result.actions.addAll(f.getActions());
		}

		return result;
	}
		
	protected DeviceFilter(String code) {
		this.code = code;
	}

	protected SensorDevice getDevice() {
		return this.device;
	}

	/**
	 * True when the pair's key matches any candidate, either through the device library's property
	 * matching on the full key or case-insensitively on the part before "@". Example: key
	 * "temperature@abc" matches "Temperature" through its base key. A null key never matches.
	 */
	protected boolean matchKey(Pair<String, String> pair, String ... potentialMatches) {
		String key = pair.getFirst();
		String baseKey = key;
		if (key == null) {
			return false;
		}
		if (key.contains("@")) {
			baseKey = key.split("@")[0];
		}
		for (String match : potentialMatches) {
			if (DeviceLibrary.matchesDeviceProperty(key, match)) {
				return true;
			}
			if (baseKey.equalsIgnoreCase(match)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the value equals a candidate case-insensitively, or when the key is a known device
	 * property whose list holds an item accepting both the value and the candidate, so two
	 * spellings of one list entry count as equal.
	 */
	protected boolean matchValue(Pair<String, String> pair, String ... potentialMatches) {
		String key = pair.getFirst();
		String value = pair.getSecond();
		if (key == null) {
			return false;
		}
		DevicePropertyDescription dpd = DeviceLibrary.findDeviceProperty(key);
		for (String match : potentialMatches) {
			if (dpd != null) {
				for (DevicePropertyListItem item : dpd.getListValues()) {
					if (item.hasValue(value) && item.hasValue(match)) {
						return true;
					}
				}
			}
			if (match.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;

	}

	
	/**
	 * Used by the full pipeline so that every filter shares the maps fetched once in
	 * applyAllFilters; also clears stateChanged for this filter.
	 */
	private void setDevice(SensorDevice device, Map<String, String> filterState, Map<String, FilterConfiguration> filterConfig, Map<String, String> accumulated) {
		this.device = device;
		this.state = filterState;
		this.stateChanged = false;
		this.filterConfiguration = filterConfig;
		this.accumulatedProperties = accumulated;
	}
	
	/**
	 * Standalone variant used by timeout: reads the maps straight from the device and falls back
	 * to an empty configuration map, so defaults apply.
	 */
	protected void setDevice(SensorDevice device) {
		this.device = device;
		this.state = device.getFilterState();
		this.stateChanged = false;
		if (device.getSensorDeviceConfiguration() != null) {
			this.filterConfiguration = device.getSensorDeviceConfiguration().getFilterConfiguration();
		} else {
			this.filterConfiguration = new HashMap<String, FilterConfiguration>();
		}
		this.accumulatedProperties = device.getAccumulatedProperties();
	}
	
	/**
	 * On any parse failure it logs at debug level and returns null, so callers must handle a null
	 * result.
	 */
	protected static Date parseTime(String dateAsString) {
		Date observationTime = null;
		try {
			synchronized (sdf) { observationTime = sdf.parse(dateAsString); }
		} catch (Exception e) {
			LOG.debug(new StringBuilder("Filter parseTime gave exception when parsing: ").append(dateAsString).toString());
		}
		return observationTime;
	}
	
	protected void nullifyDevice() {
		this.device = null;
	}

	/**
	 * A value in this filter's entry of the device configuration wins over the subclass default,
	 * even when that value is null; a key missing from both gives null.
	 */
	protected String getConfiguration(String key) {
		Map<String, String> defaults = getDefaultConfiguration().getConfigurationDefaults();
		if (filterConfiguration != null && filterConfiguration.containsKey(code) && filterConfiguration.get(code).getConfigurationDefaults().containsKey(key)) {
			return filterConfiguration.get(code).getConfigurationDefaults().get(key);
		}
		return defaults.get(key);
	}
	
	public String getCode() {
		return code;
	}
		
	public abstract FilterConfiguration getDefaultConfiguration();
	
	/**
	 * Reads this filter's own state entry; with code C and key k the map key is "C_k". Needs a
	 * bound device run, since state comes from setDevice.
	 */
	protected String get(String key) {
		return state.get(new StringBuilder(String.valueOf(code)).append("_").append(key).toString());
	}
	
	/**
	 * Removes the entry when value is null and the entry exists; otherwise writes and marks state
	 * changed whenever the stored value is absent or differs. Writing an equal non-null value
	 * leaves stateChanged untouched, so done can skip the write-back.
	 */
	protected void set(String key, String value) {
		if (value == null && state.containsKey(new StringBuilder(String.valueOf(code)).append("_").append(key).toString())) {
			this.stateChanged = true;
			state.remove(new StringBuilder(String.valueOf(code)).append("_").append(key).toString());
		} else {
			if(state.get(new StringBuilder(String.valueOf(code)).append("_").append(key).toString()) == null ||  
					!state.get(new StringBuilder(String.valueOf(code)).append("_").append(key).toString()).equals(value)) {
				this.stateChanged = true;
				state.put(new StringBuilder(String.valueOf(code)).append("_").append(key).toString(), value);
			}
		}
	}
	
	/**
	 * Writes and marks state changed when the stored value is absent or differs; keys are not
	 * prefixed by code, so filters share them and can overwrite each other's values.
	 */
	protected void setAccumulatedProperty(String key, String value) {
		if (accumulatedProperties.get(key) == null ||  
				!accumulatedProperties.get(key).equals(value)) {
			this.stateChanged = true;
			accumulatedProperties.put(key, value);
		}
	}
	
	/**
	 * An explicit configuration flag decides when present: false disables, true enables. Only when
	 * there is no entry or its flag is null does the subclass default apply. Example: no entry and
	 * default true gives true; an entry with enabled false gives false whatever the default.
	 */
	protected boolean isEnabled() {
		FilterConfiguration fc = filterConfiguration.get(code);
		if (fc != null && fc.isEnabled() != null && !fc.isEnabled()) {
			return false;
		} else if ((fc != null && fc.isEnabled() != null) || isEnabledByDefault()) {
			return true;
		}
		return false;
	}
	
	protected boolean isEnabledByDefault() {
		return this.getDefaultConfiguration().isEnabled();
	}
	
	/**
	 * Asset-path hook; the default passes the position through unchanged.
	 */
	protected Position apply(Map<String, Object> intraFilterData, Customer owner, Position p, Asset asset) throws Exception {
		return p;
	}

	public List<ActionResult> getActions() {
		return actions;
	}

	/**
	 * Core device-path step: returns the observations that continue down the chain. An empty list
	 * drops this observation and several entries split it.
	 */
	protected abstract List<PotentialObservation> apply(PotentialObservation po) throws Exception;
	
	/**
	 * Overridable when a filter needs the device passed in; the default ignores it and delegates.
	 */
	protected List<PotentialObservation> apply(PotentialObservation po, SensorDevice sensorDevice) throws Exception {
		return apply(po);
	}
    
    protected void setNextTimeout(Long nextTimeout) {
    	setNextTimeout(null, nextTimeout);
    }
   
    /**
     * Stores this filter's next deadline under its code, or code@subCode so one filter can keep
     * several, and removes the entry when nextTimeout is null. The device's overall timeout is
     * then recomputed as the minimum over every filter's entries. Example: entries 5000, 3000 and
     * an unparseable one give 3000, the bad entry only being logged. With no entries left the
     * overall timeout becomes null.
     */
    protected void setNextTimeout(String subCode, Long nextTimeout) {
    	Long earliestTimeout = null;
    	String subCodeSuffix = subCode != null ? "@" + subCode : "";
    	Map<String, String> timeouts = getDevice().getNextTimeoutPerFilter();
    	if (nextTimeout != null) {
    		timeouts.put(getCode() + subCodeSuffix, String.valueOf(nextTimeout));
    	} else {
    		timeouts.remove(getCode() + subCodeSuffix);
    	}
    	for (Map.Entry<String, String> kv : timeouts.entrySet()) {
    		try {
				Long t = Long.parseLong(kv.getValue());
				earliestTimeout = earliestTimeout == null ? t : Math.min(t, earliestTimeout);
			} catch (Exception e) {
				LOG.debug(new StringBuilder("Unable to parse device filter timeout value ").append(getCode()).append(" ").append(kv.getValue()).toString());
			}
    	}
    	getDevice().setNextFilterTimeout(earliestTimeout);
    	getDevice().setNextTimeoutPerFilter(timeouts);
    }
	
	/**
	 * Entry point for a deadline: binds the device with its own maps, runs the subclass hook, then
	 * persists any state change and releases the device. Final so subclasses cannot skip the done
	 * step.
	 */
	public final void timeout(SensorDevice device) throws Exception {
		setDevice(device);
		
		timeout();
		
		done();
	}

	/**
	 * Empty by default; filters that set timeouts override it.
	 */
	protected void timeout() throws Exception {
	}

	/**
	 * Called once per filter run before any observation is applied; paired with after.
	 */
	protected void before() throws Exception {
	}
	
	protected void after() throws Exception {
	}

	/**
	 * Called after the whole chain with the final observations; the device is already released at
	 * this point.
	 */
	protected void processFilterResult(List<PotentialObservation> filterResult) throws Exception {
	}

	/**
	 * Runs before and after with no observations, then persists like a normal run. A missing
	 * device configuration is replaced by the filter configuration of a new
	 * SensorDeviceConfigurationImpl.
	 */
	public void update(SensorDevice device) throws Exception {
		setDevice(device
			, device.getFilterState()
			, device.getSensorDeviceConfiguration() != null ? 
					device.getSensorDeviceConfiguration().getFilterConfiguration() : 
					new SensorDeviceConfigurationImpl().getFilterConfiguration(),
			device.getAccumulatedProperties());
		before();
		after();
		
		done();
	}

	
	/**
	 * Convenience for apply implementations; a call with no arguments returns an empty list, which
	 * drops the observation.
	 */
	protected List<PotentialObservation> returnPotentialObservations(PotentialObservation ... pos) {
		List<PotentialObservation> observations = new ArrayList<PotentialObservation>();
		for (PotentialObservation po : pos) {
			observations.add(po);
		}
		return observations;
	}
	
	/**
	 * Copies state back only when this filter changed something; the device reference is cleared
	 * in either case. Returns whether state changed.
	 */
	private boolean done() {
		SensorDevice d = getDevice();
		if (d != null && this.stateChanged) {
			d.setFilterState(state);
			d.setAccumulatedProperties(accumulatedProperties);
		}
		nullifyDevice();
		return stateChanged;
	}

	protected void perform(String actionHook) {
		perform(actionHook, null);
	}

	/**
	 * Builds placeholder values describing the device and its customer, then queues one
	 * ActionResult per action configured for this hook in this filter's configuration; nothing is
	 * queued when none is configured. Caller replacements are added last and override the built-in
	 * keys, and all results from one call share the same map. Requires a bound device.
	 */
	protected void perform(String actionHook, Map<String, String> replacements) {
		Map<String,String> r = new HashMap<String, String>();
		r.put("device.id", String.valueOf(getDevice().getId()));
		r.put("device.name", String.valueOf(getDevice().getName()));
		r.put("device.sensorDeviceType", String.valueOf(getDevice().getSensorDeviceType()));
		r.put("device.deviceId", String.valueOf(getDevice().getUuid()));
		Map<String, String> pp = getDevice().getPrimaryProperties();
		for (String k : pp.keySet()) {
			// Property names are lower-cased in the placeholder key, e.g. property "Mode" becomes
			// device.property.mode.
			r.put(new StringBuilder("device.property.").append(k.toLowerCase()).toString(), pp.get(k));
		}
		r.put("device.resourceId", String.valueOf(getDevice().getResourceId()));
		r.put("device.description", String.valueOf(getDevice().getDescription()));
		r.put("customer.id", String.valueOf(getDevice().getCustomerId()));
		// One database lookup per call, even when no action is configured for the hook.
		Customer c = ServiceFactory.createDatabaseService().getCustomer(getDevice().getCustomerId());
		r.put("customer.name", String.valueOf(c.getName()));
		
		
		if (replacements != null) {
			r.putAll(replacements);
		}
		FilterConfiguration fc = filterConfiguration.get(getCode());
		if (fc != null && fc.getActionConfiguration() != null && fc.getActionConfiguration().get(actionHook) != null) {
			for (Action a : fc.getActionConfiguration().get(actionHook)) {
				ActionResult actionResult = new ActionResult(a, r);
				actions.add(actionResult);
			}
		}
	}

	/**
	 * Decides whether an observation meets a criteria string, evaluated in the owner's time zone,
	 * falling back to the service provider's zone and then to Europe/Oslo. A leading "?" switches
	 * to the expression-group language; otherwise a comma-separated list is used.
	 */
	protected static boolean simpleEventMatch(PotentialObservation po, String criteria) {
		String timeZone = "Europe/Oslo";
		Customer customer = null;
		if (po.getAffectedProvider() instanceof TagImpl) {
			customer = ((TagImpl)po.getAffectedProvider()).getOwner();
		} else if (po.getAffectedProvider() instanceof SensorDeviceImpl) {
			customer = ((SensorDeviceImpl)po.getAffectedProvider()).getOwner();
		}
		if (customer != null) {
			if (customer.getTimeZone() != null && !customer.getTimeZone().isEmpty()) {
				timeZone = customer.getTimeZone();
			} else if (customer.getServiceProvider() != null && customer.getServiceProvider().getTimeZone() != null && !customer.getServiceProvider().getTimeZone().isEmpty()) {
				timeZone = customer.getServiceProvider().getTimeZone();
			}
		}

		// Everything after "?" is evaluated as one AND group over this observation.
		if (criteria.startsWith("?")) {
			LOG.debug(new StringBuilder("Filtering using expression groups: ").append(criteria).toString());
			ExpressionGroup eg = new ExpressionGroup(ExpressionGroup.ExpressionGroupType.AND,  criteria.substring(1).trim(), new DeviceFilterExpressionLeaf(""));
			boolean egr = eg.evaluate(po, timeZone);
			LOG.debug(new StringBuilder("Expression groups: ").append(eg.toPrettyString()).toString());
			LOG.debug(new StringBuilder("Expression result: ").append(egr).toString());
			
			return egr;
		}
		
		// Captured once so every age comparison in this call uses the same instant.
		Date now = new Date();

		boolean oneRequiredCriteriaMet = false;

		// Criteria are read in order. A leading "*" makes one required, then a leading "!" negates
		// it, so "*!x" is a required negation while "!*x" is an optional match on "*x". The first
		// optional criterion met returns true at once; the first required one not met returns
		// false at once. Example: "alarm,*speed>10" with event=alarm returns true without checking
		// speed.
		for (String eventCriteria : criteria.split(",")) {
			if (eventCriteria.trim().isEmpty()) {
				continue;
			}
			eventCriteria = eventCriteria.trim();
			boolean required = eventCriteria.trim().startsWith("*");
			if (eventCriteria.startsWith("*")) {
				eventCriteria = eventCriteria.substring(1, eventCriteria.length()).trim();
			}
			eventCriteria = eventCriteria.trim();
			boolean negate = eventCriteria.trim().startsWith("!");
			if (eventCriteria.startsWith("!")) {
				eventCriteria = eventCriteria.substring(1, eventCriteria.length()).trim();
			}
			boolean criteriaMet = false;
			
			// Criteria are tested only inside this loop over observed values, so an observation
			// with none never meets any criterion, including hour, weekday and age.
			for (Pair<String, String> kv : po.getObservedValues()) {
				// key=value compares both sides case-insensitively after trimming; split with
				// limit 2 keeps any further "=" in the value.
				if (eventCriteria.contains("=")) {
					if (kv.getFirst().trim().equalsIgnoreCase(eventCriteria.split("=",2)[0].trim()) &&
							kv.getSecond().trim().equalsIgnoreCase(eventCriteria.split("=",2)[1].trim())) {
						criteriaMet = true;
					}
				} else if (eventCriteria.contains(">") || eventCriteria.contains("<")){
					String k = null;
					String v = null;
					boolean greaterThan = false;
					// ">" is checked before "<", so a criterion containing both is read as
					// greater-than.
					if (eventCriteria.contains(">")) {
						k = eventCriteria.split(">",2)[0].trim();
						v = eventCriteria.split(">",2)[1].trim();
						greaterThan = true;
					} else if (eventCriteria.contains("<")) {
						k = eventCriteria.split("<",2)[0].trim();
						v = eventCriteria.split("<",2)[1].trim();
						greaterThan = false;
					}
					if (k != null) {
						// Hour of day in the chosen zone as a fraction, e.g. 14:30 becomes 14.5,
						// so "hour>14" is met and "hour<14.5" is not.
						if (k.equalsIgnoreCase("hour")) {
							try {
								double t = Double.parseDouble(v);
								Calendar c = new GregorianCalendar();
								c.setTimeZone(TimeZone.getTimeZone(timeZone));
								c.setTime(po.getObservation().getTimeStamp());
								Double hour = c.get(Calendar.HOUR_OF_DAY) + ((double) c.get(Calendar.MINUTE)) / 60.0;
								if (greaterThan && hour > t) {
									criteriaMet = true;
								} else if (!greaterThan && hour < t) {
									criteriaMet = true;
								}
							} catch(Exception e) {
							}
						} else if (k.equalsIgnoreCase("weekday")) {
							try {
								double t = Integer.parseInt(v);
								Calendar c = new GregorianCalendar();
								c.setTimeZone(TimeZone.getTimeZone(timeZone));
								c.setTime(po.getObservation().getTimeStamp());
								// Calendar numbering runs from Sunday as 1 to Saturday as 7, so
								// "weekday>1" means Monday to Saturday.
								int day = c.get(Calendar.DAY_OF_WEEK);
								if (greaterThan && day > t) {
									criteriaMet = true;
								} else if (!greaterThan && day < t) {
									criteriaMet = true;
								}
							} catch(Exception e) {
							}
						} else if (k.equalsIgnoreCase("age")) {
							// The value is in seconds and is compared with how long ago the
							// observation was taken; "age<60" means within the last minute.
							try {
								long diff = 1000 * Long.parseLong(v);
								if (greaterThan) {
									if ((now.getTime() - po.getObservation().getTimeStamp().getTime()) > diff) {
										criteriaMet = true;
									}
								} else {
									if ((now.getTime() - po.getObservation().getTimeStamp().getTime()) < diff) {
										criteriaMet = true;
									}
								}
							} catch(Exception e) {
							}
						} else if (kv.getFirst().trim().equalsIgnoreCase(k)) {
							// For any other key the observed value is first compared as a number,
							// then read as a timestamp whose age is compared in seconds; either
							// may set the criterion, and parse failures are ignored.
							try {
								double threshold = Double.parseDouble(v);
								double observed = Double.parseDouble(kv.getSecond().trim());
								if (eventCriteria.contains(">") && observed > threshold) {
									criteriaMet = true;
								} else if (eventCriteria.contains("<") && observed < threshold) {
									criteriaMet = true;
								}
							} catch (Exception e) {
							}
							try {
								long ageMillis = 1000 * Long.parseLong(v);
								Date observedTime = parseTime(kv.getSecond().trim());
								if (eventCriteria.contains(">") && (now.getTime() - observedTime.getTime()) > ageMillis) {
									criteriaMet = true;
								} else if (eventCriteria.contains("<") && (now.getTime() - observedTime.getTime()) < ageMillis) {
									criteriaMet = true;
								}
							} catch(Exception e) {
							}
						}
					}
				} else if ("gps.event".equalsIgnoreCase(kv.getFirst().trim()) || "event".equalsIgnoreCase(kv.getFirst().trim())) {
					// A bare word matches only the value of an event or gps.event key,
					// case-insensitively.
					if (kv.getSecond().trim().equalsIgnoreCase(eventCriteria.trim())) {
						criteriaMet = true;
					}
				}
			}
			// Negation applies after all observed values are checked, so "!x" is met when no value
			// matches x.
			if (negate) {
				criteriaMet = !criteriaMet;
			}
			if (!required && criteriaMet) {
				return true;
			} else if (required && !criteriaMet) {
				return false;
			} else if (required && criteriaMet) {
				oneRequiredCriteriaMet = true;
			}
		}
		
		// Reached only when no optional criterion was met and no required one failed; true if at
		// least one required one was met. Only optional criteria that all fail, or an empty
		// string, give false.
		if (oneRequiredCriteriaMet) {
			return true;
		}
		return false;
	}
	
	/**
	 * True for dates more than five minutes ahead of the current clock, so small clock differences
	 * are tolerated.
	 */
	protected boolean dateMustBeSanitized(Date date) {
		Date futureDateCutoff = new Date(new Date().getTime() + (1000 * 60 * 5)); //5 minutes
		if (date.getTime() > futureDateCutoff.getTime()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clamps such dates to now plus five minutes and returns other dates, including past ones,
	 * unchanged.
	 */
	protected Date sanitizeDate(Date date) {
		Date futureDateCutoff = new Date(new Date().getTime() + (1000 * 60 * 5)); //5 minutes
		if (date.getTime() > futureDateCutoff.getTime()) {
			return futureDateCutoff;
		}
		return date;
	}
	
	/**
	 * Collects observed items under prefix into ObservedTag objects keyed by id, from two
	 * encodings. In the first, unindexed keys such as prefix.id and prefix.rssi repeat once per
	 * item and are paired by position. In the second, keys carry the item id after "@", such as
	 * prefix.latitude@a, and fill in fields of that item.
	 */
	protected Map<String, ObservedTag> findObservedProperties(PotentialObservation po, String prefix) {
		Map<String, ObservedTag> observedTags = new HashMap<String, ObservedTag>();
		List<String> tagIdList = new ArrayList<String>();
		List<Double> tagRssiList = new ArrayList<Double>();
		List<Integer> tagBatteryList = new ArrayList<Integer>();
		List<String> tagTypeList = new ArrayList<String>();
		List<String> tagTimeList = new ArrayList<String>();
		for (Pair<String, String> kv : po.getObservedValues()) {
			// Only the unindexed encoding is read here; keys containing "@" are left for the
			// second pass.
			if (kv.getFirst() == null || kv.getSecond() == null || kv.getFirst().contains("@")) {
				continue;
			}
			try {
				if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".id").toString())) {
					tagIdList.add(kv.getSecond());
				} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".rssi").toString())) {
					tagRssiList.add(Double.parseDouble(kv.getSecond()));
				} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".battery").toString())) {
					tagBatteryList.add((int)Double.parseDouble(kv.getSecond()));
				} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".type").toString())) {
					tagTypeList.add(kv.getSecond());
				} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".time").toString())) {
					tagTimeList.add(kv.getSecond());
				}
			} catch (NumberFormatException e) {
				// A bad number skips just that value, which shortens its list and can stop it
				// being paired below.
				LOG.warn("Invalid number for {}={}: {}", kv.getFirst(), kv.getSecond(), e.getMessage());
			}
		}


		if (tagIdList.size() != tagTypeList.size()) {
			LOG.debug("Different number of tag id and tag type");
		}

		// A field list is used only when its length equals the id count, since otherwise positions
		// cannot be paired. Example: ids a and b with rssi -60 and -70 and a single type get both
		// rssi values but no type. A repeated id keeps the last entry.
		for (int i = 0 ; i < tagIdList.size() ; i++) {
			ObservedTag fromListPairs = new ObservedTag();
			fromListPairs.setId(tagIdList.get(i));

			if (tagIdList.size() == tagRssiList.size()) {
				fromListPairs.setRssi(tagRssiList.get(i));
			}
			if (tagIdList.size() == tagBatteryList.size()) {
				fromListPairs.setBattery(tagBatteryList.get(i));
			}
			if (tagIdList.size() == tagTypeList.size()) {
				fromListPairs.setType(tagTypeList.get(i));
			}
			if (tagIdList.size() == tagTimeList.size()) {
				fromListPairs.setTime(parseTime(tagTimeList.get(i)));
			}
			observedTags.put(fromListPairs.getId(), fromListPairs);
		}
		for (Pair<String, String> kv : po.getObservedValues()) {
			if (kv.getFirst() == null || kv.getSecond() == null || !kv.getFirst().contains("@") || !kv.getFirst().startsWith(new StringBuilder(String.valueOf(prefix)).append(".").toString())) {
				continue;
			}
			// Text after the first "@" is the item id; a new entry is made for ids the first pass
			// did not see.
			String tagCode = kv.getFirst().split("@")[1].trim();
			ObservedTag t = observedTags.get(tagCode);
			if(t == null) {
				t = new ObservedTag(tagCode);
			}
			try {
			if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".latitude").toString())) {
				t.setLatitude(Double.parseDouble(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".longitude").toString())) {
				t.setLongitude(Double.parseDouble(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".altitude").toString())) {
				t.setAltitude(Double.parseDouble(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".voltage").toString())) {
				t.setVoltage(Double.parseDouble(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".rssi").toString())) {
				t.setRssi(Double.parseDouble(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".type").toString())) {
				t.setType(kv.getSecond());
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".time").toString())) {
				t.setTime(parseTime(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".battery").toString())) {
				t.setBattery((int) Double.parseDouble(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".x").toString())) {
				t.setX(Double.parseDouble(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".y").toString())) {
				t.setY(Double.parseDouble(kv.getSecond()));
			} else if (DeviceLibrary.matchesDeviceProperty(kv.getFirst(), new StringBuilder(String.valueOf(prefix)).append(".z").toString())) {
				t.setZ(Double.parseDouble(kv.getSecond()));
			} else if (kv.getFirst().startsWith(new StringBuilder(String.valueOf(prefix)).append(".").toString())) {
				String propName = kv.getFirst().substring(4);
				t.getExtra().put(propName.trim(), kv.getSecond().trim());
			}
			} catch (NumberFormatException e) {
				LOG.warn("Invalid number for {}={}: {}", kv.getFirst(), kv.getSecond(), e.getMessage());
				// Skips the put, so an item created only for this bad value is not added.
				continue;
			}
			observedTags.put(t.getId(), t);
		}
		
		return observedTags;
	}
	
}
