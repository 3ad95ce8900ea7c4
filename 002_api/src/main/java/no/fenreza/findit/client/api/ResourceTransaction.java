package no.fenreza.findit.client.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all transactions followed by array result from the server
 * 
 */
public abstract class ResourceTransaction extends Transaction {
	protected final Resources resource;
	protected JSONArray replyItems = null;
	

	/** 
	 * Constructs a resource transaction.
	 * @param resource	The API resource 
	 * @param method    The HTTP method to use (GET, POST, PUT, DELETE)
	 */
	public ResourceTransaction(Resources resource, String method) {
		super(method);
		this.resource = resource;
	}
	
	
	@Override
	protected void processResponse(JSONObject response, ServiceSpec service) throws JSONException {
    	// Throws JSONException if "result" is missing or not an array; replyItems stays null until
    	// a reply is processed.
    	replyItems = response.getJSONArray("result");
	}

	
	/**
	 * @return The "result" array of the response, or <code>null</code> if none was received
	 */
	@Override
	public JSONArray getResult() {
		return replyItems;
	}
}
