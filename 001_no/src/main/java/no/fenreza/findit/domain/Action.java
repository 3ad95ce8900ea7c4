/*
 * Holds an action as a type string plus a string-to-string config map, built either from a type or
 * from a JSON object and written back with toJSON.
 */
package no.fenreza.findit.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class Action {
	
	private final String type;
	private Map<String, String> config = new HashMap<>();

	public Action(String type) {
		this.type = type;
	}
	
	/**
	 * A missing type becomes "", and a missing or JSON-null config leaves the map empty; config
	 * values are read with getAsString.
	 */
	public Action (JsonObject jsonObject) {
		if (jsonObject.has("type"))
			this.type = jsonObject.get("type").getAsString();
		else
			this.type = "";
		
		if (jsonObject.has("config") && !jsonObject.get("config").isJsonNull())
			for (Map.Entry<String, JsonElement> kv : jsonObject.get("config").getAsJsonObject().entrySet())
				config.put(kv.getKey(), kv.getValue().getAsString());
	}
	
	/**
	 * Always writes config, as an empty object when the map has no entries.
	 */
	public JsonObject toJSON() {
		JsonObject fc = new JsonObject();
		fc.addProperty("type", getType());

		JsonObject cfg = new JsonObject();
		for (Map.Entry<String, String> kv : getConfig().entrySet())
			cfg.addProperty(kv.getKey(), kv.getValue());
		fc.add("config", cfg);

		return fc;
	}


	public String getType() {
		return type;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}
	
}
