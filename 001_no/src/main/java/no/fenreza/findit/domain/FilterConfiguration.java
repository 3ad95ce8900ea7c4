/*
 * Holds one filter's settings: enabled and hidden flags, parameter names mapped to type strings
 * and to default values, which parameters are intervals or timeouts, allowed and disallowed
 * actions, and action hooks with a list of Action per hook. An instance is built in one of two
 * ways. Built empty, it is filled through addParameter, which recomputes periodic, timeout and
 * maximumInterval from the defaults on every call. Rebuilt from JSON, it takes those derived
 * values as stored. toJSON writes each field under the key the JSON constructor reads, so the JSON
 * form round-trips. Getters hand out the live collections, so editing them changes this
 * configuration.
 */
package no.fenreza.findit.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterConfiguration  {
	private final static Logger LOG = LoggerFactory.getLogger(FilterConfiguration.class);
		
	/**
	 * Defaults used when the JSON lacks these keys; isHidden maps a null set later to false, while
	 * isEnabled returns the field as it is.
	 */
	private Boolean enabled = true;
	private Boolean hidden = false;

	/**
	 * Parameter name to its type string; addParameter writes this map and configurationDefaults
	 * under the same key.
	 */
	private Map<String, String> configurationParameters = new HashMap<>();
	private Map<String, String> configurationDefaults = new HashMap<>();
	/**
	 * Names of parameters whose defaults updateFilterConfigFromParameters reads as seconds; a name
	 * listed here without an entry in configurationDefaults is skipped.
	 */
	private List<String> intervalParameters = new ArrayList<>();
	private List<String> timeoutParameters = new ArrayList<>();
	
	/**
	 * Derived by updateFilterConfigFromParameters; maximumInterval is in milliseconds, -1 when no
	 * interval default parsed, and null until set or when the JSON holds null for it.
	 */
	private Boolean periodic = false;
	private Boolean timeout = false;
	private Long maximumInterval = null;
	
	private List<String> allowedActions = new ArrayList<>() ;
    private List<String> disallowedActions = new ArrayList<>();
	
	/**
	 * Hook names; isActionsPossible is true as soon as this list is non-empty.
	 */
	private List<String> actionHooks = new ArrayList<>();
	private List<String> actionHooksReversible = new ArrayList<>();
	/**
	 * Hook name to the actions configured for it; in the JSON constructor a value that is not an
	 * array becomes an empty list.
	 */
	private Map<String, List<Action>> actionConfiguration = new HashMap<>();

	public FilterConfiguration() {

    }
    
    /**
     * Registers a parameter that is neither an interval nor a timeout; the derived fields are
     * still recomputed.
     */
    public void addParameter(String key, String type, String defaultValue) {
    	addParameter(key, type, defaultValue, false, false);
    }
    
    /**
     * Re-adding an existing key overwrites its type and default in the maps but appends the key
     * again to the interval or timeout list; the duplicate does not change the minimum computed
     * afterwards. Recomputation runs after the lists are updated so that the new default counts.
     */
    public void addParameter(String key, String type, String defaultValue, boolean isInterval, boolean isTimeout) {
    	getConfigurationParameters().put(key, type);
    	getConfigurationDefaults().put(key, defaultValue);
    	if(isInterval) {
    		getIntervalParameters().add(key);
    	}
    	if(isTimeout) {
    		getTimeoutParameters().add(key);
    	}    	
    	updateFilterConfigFromParameters();
    }
    
    /**
     * Interval defaults are seconds converted to milliseconds, and the smallest is kept, capped at
     * one day (86400000 ms). For example, defaults "60" and "300" give min(86400000, 60000) =
     * 60000, then min(60000, 300000) = 60000, so maximumInterval is 60000 and periodic is true; a
     * lone "172800" gives 86400000. With no parsable interval default, maximumInterval becomes -1
     * and periodic false. Timeout parameters follow the same minimum rule but only set the timeout
     * flag; the minimum itself is not kept.
     */
    public void updateFilterConfigFromParameters() {
    	long interval = -1;
    	for(String p : getIntervalParameters()) {
    		if(getConfigurationDefaults().containsKey(p)) {
    			try {
    				long i = Long.parseLong(getConfigurationDefaults().get(p)) * 1000;
    				interval = Math.min((interval > 0 ?interval:86400000), i);
    			} catch(Exception e) {
    				if(LOG.isDebugEnabled()) {
    					LOG.debug("Failed to parse long " + getConfigurationDefaults().get(p));    					
    				}
    			}
    		}
    	}    	
    	setMaximumInterval(interval);
    	setPeriodic(interval > 0);
    	
    	long minTimeout = -1;
    	for(String p : getTimeoutParameters()) {
    		if(getConfigurationDefaults().containsKey(p)) {
    			try {
    				long i = Long.parseLong(getConfigurationDefaults().get(p)) * 1000;
    				minTimeout = Math.min((minTimeout > 0 ?minTimeout:86400000), i);
    			} catch(Exception e) {
    				if(LOG.isDebugEnabled()) {
    					LOG.debug("Failed to parse long " + getConfigurationDefaults().get(p));    					
    				}
    			}
    		}
    	}
    	setTimeout(minTimeout > 0);
    }
	
	/**
	 * Each key is optional, and absent keys keep the field defaults; a JSON null is accepted for
	 * maximumInterval and the collection keys. periodic, timeout and maximumInterval are read as
	 * stored and are not recomputed from the defaults here. Collection entries are appended to the
	 * lists created at field declaration.
	 */
	public FilterConfiguration(JsonObject jsonObject) {
		if (jsonObject.has("enabled")) {
			enabled = jsonObject.get("enabled").getAsBoolean();
		}
		if (jsonObject.has("hidden")) {
			hidden = jsonObject.get("hidden").getAsBoolean();
		}

		if (jsonObject.has("periodic")) {
			periodic =  jsonObject.get("periodic").getAsBoolean();
		}

		if (jsonObject.has("timeout")) {
			timeout =  jsonObject.get("timeout").getAsBoolean();
		}		
		
		if (jsonObject.has("maximumInterval") && !jsonObject.get("maximumInterval").isJsonNull()) {
			maximumInterval =  jsonObject.get("maximumInterval").getAsLong();
		}			
		
		
		if (jsonObject.has("allowedActions") && ! jsonObject.get("allowedActions").isJsonNull()) {
			for(JsonElement e : jsonObject.get("allowedActions").getAsJsonArray() ) {
				allowedActions.add(e.getAsString());				
			}
		}
		if (jsonObject.has("disallowedActions") && ! jsonObject.get("disallowedActions").isJsonNull()) {
			for(JsonElement e : jsonObject.get("disallowedActions").getAsJsonArray() ) {
				disallowedActions.add(e.getAsString());				
			}
		}		
		if (jsonObject.has("configurationParameters") && ! jsonObject.get("configurationParameters").isJsonNull()) {
			for(Entry<String, JsonElement> kv : jsonObject.get("configurationParameters").getAsJsonObject().entrySet() ){
				configurationParameters.put(kv.getKey(), kv.getValue().getAsString());
			}
		}	
		if (jsonObject.has("configurationDefaults") && ! jsonObject.get("configurationDefaults").isJsonNull()) {
			for(Entry<String, JsonElement> kv : jsonObject.get("configurationDefaults").getAsJsonObject().entrySet() ){
				configurationDefaults.put(kv.getKey(), kv.getValue().getAsString());
			}
		}
		if (jsonObject.has("intervalParameters") && ! jsonObject.get("intervalParameters").isJsonNull()) {
			for(JsonElement e : jsonObject.get("intervalParameters").getAsJsonArray() ) {
				intervalParameters.add(e.getAsString());				
			}
		}	
		if (jsonObject.has("timeoutParameters") && ! jsonObject.get("timeoutParameters").isJsonNull()) {
			for(JsonElement e : jsonObject.get("timeoutParameters").getAsJsonArray() ) {
				timeoutParameters.add(e.getAsString());				
			}
		}	

		if (jsonObject.has("actionHooks") && ! jsonObject.get("actionHooks").isJsonNull()) {
			for(JsonElement e : jsonObject.get("actionHooks").getAsJsonArray() ) {
				actionHooks.add(e.getAsString());				
			}
		}
		if (jsonObject.has("actionHooksReversible") && ! jsonObject.get("actionHooksReversible").isJsonNull()) {
			for(JsonElement e : jsonObject.get("actionHooksReversible").getAsJsonArray() ) {
				actionHooksReversible.add(e.getAsString());				
			}
		}

		// Array elements must be JSON objects for Action, or getAsJsonObject throws. The fill-in
		// for unconfigured hooks below runs only when this key is present, so without it hooks get
		// no entries.
		if (jsonObject.has("actionConfiguration") && ! jsonObject.get("actionConfiguration").isJsonNull()) {
			for(Entry<String, JsonElement> kv : jsonObject.get("actionConfiguration").getAsJsonObject().entrySet() ){
				List<Action> a = new ArrayList<>();
				if (kv.getValue().isJsonArray()) {
					for(JsonElement e : kv.getValue().getAsJsonArray() ) {
						a.add(new Action(e.getAsJsonObject()));
					}
				}
				actionConfiguration.put(kv.getKey(), a);
			}	
			
			//Insert empty arrays for all hooks not configured
			for (String k : actionHooks) {
				if (actionConfiguration.get(k) == null) {
					actionConfiguration.put(k, new ArrayList<Action>());
				}				
			}
		}
		
	}
    
    /**
     * Each collection is written even when empty, and a null maximumInterval is written as JSON
     * null, which the JSON constructor accepts on the way back in.
     */
    public JsonObject toJSON() {
    	JsonObject fc =  new JsonObject();
    	fc.addProperty("enabled", isEnabled());
    	fc.addProperty("hidden", isHidden());  
    	JsonObject pardef = new JsonObject();
		for (Entry<String, String> kv : getConfigurationDefaults().entrySet()) {
			pardef.addProperty(kv.getKey(), kv.getValue());
		}
		fc.add("configurationDefaults", pardef);   
		JsonObject par = new JsonObject();
		for (Entry<String, String> kv : getConfigurationParameters().entrySet()) {
			par.addProperty(kv.getKey(), kv.getValue());
		}
		fc.add("configurationParameters", par);    
		
		JsonArray alwActions = new JsonArray();
		for (String a : getAllowedActions()) {
			alwActions.add(new JsonPrimitive(a));
		}
		fc.add("allowedActions", alwActions);   		
		
		JsonArray timeoutPar = new JsonArray();
		for (String a : getTimeoutParameters()) {
			timeoutPar.add(new JsonPrimitive(a));
		}
		fc.add("timeoutParameters", timeoutPar);   		
		
		JsonArray intPar = new JsonArray();
		for (String a : getIntervalParameters()) {
			intPar.add(new JsonPrimitive(a));
		}
		fc.add("intervalParameters",intPar);			
		
		JsonArray disalwActions = new JsonArray();
		for (String a : getDisallowedActions()) {
			disalwActions.add(new JsonPrimitive(a));
		}
		fc.add("disallowedActions", disalwActions);   			
		
		JsonArray actionHooksJson = new JsonArray();
		for (String a : getActionHooks()) {
			actionHooksJson.add(new JsonPrimitive(a));
		}
		fc.add("actionHooks", actionHooksJson);   		
		
		JsonArray actionHooksRevJson = new JsonArray();
		for (String a : getActionHooksReversible()) {
			actionHooksRevJson.add(new JsonPrimitive(a));
		}
		fc.add("actionHooksReversible", actionHooksRevJson);   		
		
		fc.addProperty("periodic", isPeriodic());  
		fc.addProperty("timeout", isTimeout());  
		fc.addProperty("maximumInterval", getMaximumInterval());  
		
		JsonObject adef = new JsonObject();
		for (Entry<String, List<Action>> kv : getActionConfiguration().entrySet()) {
			JsonArray al = new JsonArray();
			
			for(Action a : kv.getValue()) {
				al.add(a.toJSON());
			}
			adef.add(kv.getKey(), al);
		}
		fc.add("actionConfiguration", adef);   		
    	
    	return fc;
    }


	/**
	 * The parsed text must be a JSON object at top level; getAsJsonObject throws otherwise.
	 */
	public FilterConfiguration(String jsonObjectString) {
		this(new JsonParser().parse(jsonObjectString).getAsJsonObject());
	}

	public Boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Null-safe, unlike isEnabled, isPeriodic and isTimeout, which return null after a setter was
	 * given null.
	 */
	public Boolean isHidden() {
		return hidden == null ? false : hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public List<String> getIntervalParameters() {
		return intervalParameters;
	}

	public void setIntervalParameters(List<String> intervalParameters) {
		this.intervalParameters = intervalParameters;
	}

	public List<String> getTimeoutParameters() {
		return timeoutParameters;
	}

	public void setTimeoutParameters(List<String> timeoutParameters) {
		this.timeoutParameters = timeoutParameters;
	}

	public Boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(Boolean timeout) {
		this.timeout = timeout;
	}

	public List<String> getActionHooks() {
		return actionHooks;
	}

	public void setActionHooks(List<String> actionHooks) {
		this.actionHooks = actionHooks;
	}

	public List<String> getActionHooksReversible() {
		return actionHooksReversible;
	}

	public void setActionHooksReversible(List<String> actionHooksReversible) {
		this.actionHooksReversible = actionHooksReversible;
	}

	public Map<String, List<Action>> getActionConfiguration() {
		return actionConfiguration;
	}

	public void setActionConfiguration(Map<String, List<Action>> actionConfiguration) {
		this.actionConfiguration = actionConfiguration;
	}

	public Map<String, String> getConfigurationParameters() {
		return configurationParameters;
	}

	public void setConfigurationParameters(Map<String, String> configurationParameters) {
		this.configurationParameters = configurationParameters;
	}

	public Map<String, String> getConfigurationDefaults() {
		return configurationDefaults;
	}

	public void setConfigurationDefaults(Map<String, String> configurationDefaults) {
		this.configurationDefaults = configurationDefaults;
	}

	/**
	 * Depends only on actionHooks; allowed and disallowed actions play no part.
	 */
	public Boolean isActionsPossible() {
		return actionHooks.size() > 0;
	}

	public List<String> getAllowedActions() {
		return allowedActions;
	}

	public void setAllowedActions(List<String> allowedActions) {
		this.allowedActions = allowedActions;
	}

	public List<String> getDisallowedActions() {
		return disallowedActions;
	}

	public void setDisallowedActions(List<String> disallowedActions) {
		this.disallowedActions = disallowedActions;
	}

	public Boolean isPeriodic() {
		return periodic;
	}

	public void setPeriodic(Boolean periodic) {
		this.periodic = periodic;
	}

	public Long getMaximumInterval() {
		return maximumInterval;
	}

	public void setMaximumInterval(Long maximumInterval) {
		this.maximumInterval = maximumInterval;
	}



}
