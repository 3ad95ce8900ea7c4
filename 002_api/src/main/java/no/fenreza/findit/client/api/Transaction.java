package no.fenreza.findit.client.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the URL, an optional body and response handling. execute runs one blocking
 * request and reports through the result fields.
 */
public abstract class Transaction {

	protected final String method;
	protected int resultCode;
	protected String error;
	protected Exception exception;

	public Transaction(String method) {
		this.method = method;
	}

	// Implement and return URL for request
	protected abstract String getURL(ServiceSpec service);
	
	// Optionally implement and return request body  
	protected String getBody() {
		return null;
	}
	
	// Implement to process response JSON  
	protected void processResponse(JSONObject response, ServiceSpec service)
			throws JSONException {
	}

	public int getResponseCode() {
		return resultCode;
	}
	
	public String getError() {
		return error;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public JSONArray getResult() {
		return null;
	}

	public boolean execute(ServiceSpec service) {

		// Cleared on every call so a failure from an earlier run cannot be mistaken for this one.
		resultCode = -1;
		error = null;
		exception = null;

		String ustr = getURL(service);
		URL url = null;
		try {
			url = new URL(ustr);
		} catch (MalformedURLException e) {
			error = "Malformed URL: " + ustr;
			exception = e;
			return false;
		}

		HttpURLConnection urlc = null;
		try {
			// Prepare connection and send request body 
			urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestMethod(method);
			// getBody is called several times per request, so it must return the same value each
			// time.
			urlc.setDoOutput(getBody()!=null);
			urlc.setDoInput(true);
			urlc.setUseCaches(false);
			if (service.getAuthenticationToken()!=null)
				urlc.setRequestProperty("X-Auth-Token", service.getAuthenticationToken());
			urlc.setRequestProperty("Content-type", "application/json");
			urlc.setConnectTimeout(service.connectTimeout);
			urlc.setReadTimeout(service.readTimeout);
			
			if (getBody()!=null) {
				OutputStreamWriter osw = new OutputStreamWriter(urlc.getOutputStream());
				osw.write(getBody());
				osw.flush();
				// Reading the response code sends the request; the writer is closed only
				// afterwards.
				resultCode = urlc.getResponseCode();
				osw.close();
			} else {
				resultCode = urlc.getResponseCode();				
			}
			
			InputStreamReader isr = null;
			StringBuilder sb = null;
			
			// Read response body
			try {
				// For error statuses this throws; the server's message is then read from the
				// error stream instead.
				isr = new InputStreamReader(urlc.getInputStream());
			} catch (IOException e) {
				isr = urlc.getErrorStream() != null ? new InputStreamReader(urlc.getErrorStream()) : null;
				exception = e;
			}
			if (isr != null) {
				sb = new StringBuilder();
				char[] chr = new char[1024];
				int len;
				while ( (len=isr.read(chr))> 0) {
					sb.append(chr, 0, len);
				}
				isr.close();
			}
			urlc.disconnect();
			
			// Parse JSON response body (if any)
			JSONObject json = null;
			if (sb != null) {
				// For a 2xx status an empty or non-JSON body ends in the JSON parse error below; for an
				// error status it is ignored.
				try {
					json = new JSONObject(sb.toString());
				} catch (JSONException e) {
					if (resultCode>=200 && resultCode<300)
						throw e;
				}
			} 
			
			if (resultCode>=200 && resultCode<300) {
				if (json==null) {
					error = "Failed to read server response";
					return false;
				}
				processResponse(json,service);
				// processResponse reports failure by setting error or exception.
				if (error==null && exception==null)
					return true;
				else
					return false;
			} else {
				if (json!=null && json.has("message")) {
					error = json.getString("message");
				} else {
					error = "HTTP error response";
				}
				return false;
			}

		} catch (IOException e) {
			if (urlc != null)
				urlc.disconnect();
			error = "IOException";
			exception = e;
			return false;
		} catch (JSONException e) {
			error = "Error parsing JSON response";
			exception = e;
			return false;
		}
	}
}
