/*
 * Sends a GET to the API root URL and passes the JSON reply to setFromJson on the shared
 * ServiceSpec, which later calls read account details from.
 */
package no.fenreza.findit.client.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountTransaction extends Transaction {

	public AccountTransaction() {
		super("GET");
	}
	
	@Override
	protected String getURL(ServiceSpec service) {
		// Uses the API URL with no resource path, unlike the resource transactions, which append a
		// resource name.
		return service.getApiUrl();	
	}
	
	@Override
	protected void processResponse(JSONObject response, ServiceSpec service) throws JSONException {
		service.setFromJson(response);
	}

}
