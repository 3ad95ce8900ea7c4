package no.fenreza.findit.client.api;

/**
 * All the resource names (or API objects) handled by the RESTful API. 
 * A list of fields are available in the API documentation.
 * 
 */
public enum Resources {
	ALARM("alarm"),
	ASSET("asset"),
	ASSET_HISTORY("assetHistory"),
	BEACON("beacon"),
	BUNDLE("bundle"),
	CONTACT_LIST("contactList"),
	CUSTOMER("customer"),
	CUSTOMER_USER("customerUser"),
	DEVICE("device"),
	DEVICE_COMMAND("deviceCommand"),
	DEVICE_HISTORY("deviceHistory"),
	DEVICE_PROFILE("deviceProfile"),
	EVENT("event"),
	EVENT_HISTORY("eventHistory"),
	GROUP("group"),
	LIST("list"),
	LOCATION("location"),
	LOG("log"),
	POSITION("position"),
	PROPERTY("property"),
	PROPERTY_TYPE("propertyType"),
	PUSH_SUBSCRIPTION("pushSubscription"),
	ROLE("role"),
	RULE("rule"),
	RULE_TEMPLATE("ruleTemplate"),
	TAG("tag"),
	TRACK("track"),
	TYPE("type"),
	ZONE("zone"),
	ZONE_TYPE("zoneType");

	/**
	 * The path segment appended to the API URL, e.g. ASSET_HISTORY gives "assetHistory".
	 */
	private String value;
	
	Resources(String val) {
		value = val;
	}

	public String getValue() {
		return value;
	}
}
