package no.fenreza.findit.client.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to create and store a new resource (database) object.
 * Supply an object with all relevant data (minus the ID,
 * and possibly other properties automatically assigned by
 * the service). The new object is returned in the response
 * object when the transaction is complete.
 * 
 */
public class PostTransaction extends ResourceTransaction {

	/**
	 * Null until setObject is called.
	 */
	private String body;
	
	/**
	 * Constructs a transaction for creating a new object
	 * @param resource The API resource, or object type, to create
	 */
	public PostTransaction(Resources resource) {
		super(resource, "POST");
	}

	/**
	 * Sets the JSON object that should be created. 
	 * @param object
	 */
	public void setObject(JSONObject object) {
		// The body is always a one-element JSON array wrapping the object.
		JSONArray arr = new JSONArray();
		arr.put(object);
		body = arr.toString();
	}

	/**
	 * Sets the object (JSON string) that should be created. 
	 * @param object
	 */
	public void setObject(String object) {
		StringBuilder sb = new StringBuilder();
		// The text is wrapped unchecked; it must already be a JSON object for the body to be
		// valid.
		sb.append("[").append(object).append("]");
		body = sb.toString();
	}

	@Override
	public String getURL(ServiceSpec service) {
		return service.getApiUrl() + resource.getValue();
	}

	
	@Override
	public String getBody() {
		return body;
	}
}
