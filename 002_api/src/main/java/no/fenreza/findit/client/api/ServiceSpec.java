/*
 * Holds a client's connection settings and the account state of the current session. The
 * constructor fixes the base URL and the timeouts, and `setFromJson` fills the provider and
 * customer lists, per-resource access bitmasks, feature flags and the user, customer and provider
 * ids from one server JSON object. `Transaction.execute` reads the token and timeouts on each
 * request. `setCustomerId` wipes the account data first, so a later `setFromJson` is needed to
 * refill it. Once a customer id is set, `getApiUrl` adds it as a path segment.
 */
package no.fenreza.findit.client.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSpec {
	/**
	 * Bit flags that `setFromJson` ORs into one int per resource. For example, get and put allowed
	 * gives 1|4 = 5.
	 */
	public static final int ACCESS_GET = 1;
	public static final int ACCESS_POST = 2;
	public static final int ACCESS_PUT = 4;
	public static final int ACCESS_DELETE = 8;

	/**
	 * Appended to `baseUrl` by `getApiUrl`.
	 */
	public static final String API_URL = "api3/";
	
	// Base URL (without API part)
	final String baseUrl;
	
	// HTTP Connection default settings	
	final int connectTimeout;
	final int readTimeout;

	// Authentication variables
	private String username = null;
	private String authToken = null;
	
	// Account variables
	private long userId = -1;
	/**
	 * `clearAccountData` resets this, but `setFromJson` only assigns it when a "user" object is
	 * present.
	 */
	private boolean restrictedUser;
	private List<ResourceItem> customers;
	private long customerId = -1;
	private List<ResourceItem> providers;	
	private long providerId = -1;
	/**
	 * Maps a resource key string to its OR of ACCESS_* flags.
	 */
	private Map<String,Integer> accessRights;
	private Map<String,Boolean> features;

	ServiceSpec(String url) {
		// Timeouts are in milliseconds, and `HttpURLConnection` treats a read timeout of 0 as no
		// limit.
		this(url,20000,0);
	}
	
	ServiceSpec(String url, int connectTimeout, int readTimeout) {
		// The trailing slash lets `getApiUrl` concatenate directly: "x" becomes "x/", then
		// "x/api3/".
		if (url.endsWith("/"))
			baseUrl = url;
		else
			baseUrl = url+"/";

		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
	
	/**
	 * Leaves `username` and `authToken` untouched, so the login survives a customer switch.
	 */
	void clearAccountData () {
		userId = -1;
		restrictedUser = false;
		customers = null;
		customerId = -1;
		providers = null;
		providerId = -1;
		accessRights = null;
		features = null;
	}
	
	public String getUsername() {
		return username;
	}

	public String getAuthenticationToken() {
		return authToken;
	}

	public long getUserId() {
		return userId;
	}

	public boolean isRestrictedUser() {
		return restrictedUser;
	}

	public long getCustomerId() {
		return customerId;
	}

	/**
	 * Returns null when no customer is selected, and "" when the list is missing or holds no
	 * matching id.
	 */
	public String getCustomerName() {
		if (customerId==-1)
			return null;
		
		if (customers!=null) {
			for (ResourceItem item : customers) {
				if (item.getId()==customerId)
					return item.getName();
			}
			return "";
		}
		return "";
	}

	public long getProviderId() {
		return providerId;
	}

	public String getProviderName() {
		if (providerId==-1)
			return null;
		
		if (providers!=null) {
			for (ResourceItem item : providers) {
				if (item.getId()==providerId)
					return item.getName();
			}
			return "";
		}
		return "";
	}

    public List<ResourceItem> getCustomerList() {
        return customers;
    }

    public List<ResourceItem> getProviderList() {
        return providers;
    }

    /**
     * Returns 0 when no rights were loaded or the resource key is absent.
     */
    public int getAccessRights(Resources resource) {
		if (accessRights!=null && accessRights.containsKey(resource.getValue()))
			return accessRights.get(resource.getValue());
		else
			return 0;
	}
	
	public boolean hasAccessRight (Resources resource, int op) {
		int rights = 0;
		if (accessRights!=null && accessRights.containsKey(resource.getValue()))
			rights = accessRights.get(resource.getValue());
		// True if any requested bit is set. With rights 5 and op `ACCESS_PUT` (4), 5&4 = 4 gives
		// true. With op `ACCESS_POST` (2), 5&2 = 0 gives false.
		return (rights&op)!=0;
	}
	
	public boolean hasFeature (String feature) {
        if (features!=null && features.containsKey(feature))
        	return features.get(feature);
        else
        	return false;
	}
	
	public Map<String,Boolean> getFeatures() {
		return features;
	}
	
	/**
	 * With `baseUrl` "x/" and customer 42 this yields "x/api3/42/".
	 */
	String getApiUrl() {
		if (customerId==-1)
			return baseUrl+API_URL;
		else
			return baseUrl+API_URL+customerId+"/";
	}

	void setAuthenticationToken (String token) {
		authToken = token;
	}
	
	void setUsername (String username) {
		this.username = username;
	}
	
	void setCustomerId (long customerId) {
		// Clearing first keeps the previous customer's lists, rights and features from lingering
		// under the new id.
		clearAccountData();
		this.customerId = customerId;
	}
	
	/**
	 * Each section is either rebuilt or set to null. A list entry without "id" or "name", or an
	 * access value that is not an object, throws `JSONException`.
	 */
	void setFromJson (JSONObject json) throws JSONException {
		JSONArray ja;

		ja = json.optJSONArray("providers");
		if (ja!=null) {
			providers = new ArrayList<ResourceItem>();
			for (int i=0;i<ja.length();i++) {
				JSONObject jo = ja.getJSONObject(i);
				providers.add(new ResourceItem(jo.getLong("id"), jo.getString("name")));
			}
		} else {
			providers = null;
		}
		
		ja = json.optJSONArray("customers");
		if (ja!=null) {
			customers = new ArrayList<ResourceItem>();
			for (int i=0;i<ja.length();i++) {
				JSONObject jo = ja.getJSONObject(i);
				customers.add(new ResourceItem(jo.getLong("id"), jo.getString("name")));
			}			
		} else {
			customers = null;
		}
		
		JSONObject access = json.optJSONObject("access");
		if (access!=null) {
			accessRights = new HashMap<String,Integer>();
			Iterator<String> iter = access.keys();
			while (iter.hasNext()) {
				String str = iter.next();
				JSONObject jo = access.getJSONObject(str);
				int value = 0; 
				// Missing verbs count as denied.
				value |= jo.optBoolean("get", false) ? ACCESS_GET : 0;
				value |= jo.optBoolean("post", false) ? ACCESS_POST : 0;
				value |= jo.optBoolean("put", false) ? ACCESS_PUT : 0;
				value |= jo.optBoolean("delete", false) ? ACCESS_DELETE : 0;
				accessRights.put(str,value);
			}
		} else {
			accessRights = null;
		}

		access = json.optJSONObject("features");
		if (access!=null) {
			features = new HashMap<String,Boolean>();
			Iterator<String> iter = access.keys();
			while (iter.hasNext()) {
				String str = iter.next();
				boolean value = access.optBoolean(str,false);
				features.put(str,value);
			}			
		} else {
			features = null;
		}

		JSONObject jo = json.optJSONObject("user");
		if (jo==null) {
			userId = -1;
		} else {
			userId = jo.optLong("id", -1);
			restrictedUser = jo.optBoolean("restricted", false);
		}
		
		// Overwrites any id set by `setCustomerId`. When "customer" is missing the id is reset to
		// -1, and `getApiUrl` drops the customer segment.
		jo = json.optJSONObject("customer");
		if (jo==null) {
			customerId = -1;					
		} else {
			customerId = jo.optLong("id", -1);
		}
		
		jo = json.optJSONObject("provider");
		if (jo==null) {
			providerId = -1;
		} else {
			providerId = jo.optLong("id", -1);
		}
	}
}
