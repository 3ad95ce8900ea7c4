package no.fenreza.findit.client.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to update and existing object, or create the object
 * if it isn't already in the database. Requires a resource 
 * ID (or optionally the primary id), and a valid JSON object 
 * with all relevant properties.<br/>
 * In the latter case note that the resource ID property of 
 * the object is ignored.
 * 
 */
public class PutTransaction extends ResourceTransaction {
	/**
	 * Defaults to 0 with the plain constructor, giving a URL ending in "/0".
	 */
	private long id;
	private String resourceId = null;
	private  String body;

	
	/**
	 * Constructs a put transaction with no resource ID. Set this
	 * in the JSON object passed in {@link #setObject}.
	 * @param resource	The API resource or object to access
	 */
	public PutTransaction(Resources resource) {
		super(resource, "PUT");
	}

	/** 
	 * Constructs a put transaction for a resource, given its primary id.
	 * @param resource	The API resource or object to access
	 * @deprecated Use only resourceId in the new API
	 */
	@Deprecated
	public PutTransaction(Resources resource, long id) {
		super(resource, "PUT");
		this.id = id;
	}

	
	/** 
	 * Constructs a put transaction for a resource, given its resourceId.
	 * @param resource	The API resource or object to access
	 * @param resourceId The resourceId of the resource
	 */
	public PutTransaction(Resources resource, String resourceId) {
		super(resource, "PUT");
		this.resourceId = resourceId;
	}

	
	/**
	 * Sets the complete JSON object to change. 
	 * The object must have an "resourceId" or "id" property, to match the
	 * object in use.
	 * 
	 * @param object	The complete modified object (minus unchanged properties).
	 */
	public void setObject(JSONObject object) {
		// Both ids are replaced from the object: a missing resourceId becomes null and a missing
		// id becomes -1, so the URL may end in "/-1".
		resourceId = object.optString("resourceId", null);
		id = object.optLong("id", -1);
		JSONArray arr = new JSONArray();
		arr.put(object);
		body = arr.toString();
	}

	
	/**
	 * Sets the complete JSON string object to change, together with
	 * the resource ID of the object.
	 * @param resourceId The ID of the object
	 * @param object	The complete modified object (minus unchanged properties).
	 */
	public void setObject(String resourceId, String object) {
		// Only resourceId is replaced here; id keeps its previous value.
		this.resourceId = resourceId;
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(object).append("]");
		body = sb.toString();
	}

	
	@Override
	public String getURL(ServiceSpec service) {
		// resourceId is preferred over id when both are set.
		if (resourceId != null) {
			return service.getApiUrl() + resource.getValue() + "/" + resourceId;
		} else {
			return service.getApiUrl() + resource.getValue() + "/" + id;
		}
	}

	@Override
	public String getBody() {
		return body;
	}
}
