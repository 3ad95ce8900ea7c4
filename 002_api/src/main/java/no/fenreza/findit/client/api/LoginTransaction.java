package no.fenreza.findit.client.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The initial request that authenticates the user and sets up an API session.
 */
public class LoginTransaction extends Transaction {
	/**
	 * Appended to baseUrl, not to the API URL used by resource calls.
	 */
	private static final String API_LOGIN = "api2/login";
	
	private final String username;
	private final String body;
	
	public LoginTransaction(String username, String password) {
		super("POST");
		this.username = username;
		
		// Values are quoted so that special characters cannot break the JSON body
		StringBuilder sb = new StringBuilder();
		sb.append("{\"username\":").append(JSONObject.quote(username));
		sb.append(",\"password\":").append(JSONObject.quote(password));
		sb.append("}");
		body = sb.toString();
	}
	
	
	@Override
	protected String getURL(ServiceSpec service) {
		return service.baseUrl + API_LOGIN;	
	}
	
	@Override
	protected String getBody() {
		return body;
	}
	
	@Override
	protected void processResponse(JSONObject response, ServiceSpec service) throws JSONException {
    	// Without a token, error is set and the token stays null, which is what LoginTask checks.
    	if (response.has("token")) {
    		service.setAuthenticationToken(response.getString("token"));
    		// The username is stored only when a token arrives.
    		service.setUsername(username);
    	} else {
    		error = "No authentication token in response";
    	}
	}

}
