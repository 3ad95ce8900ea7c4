package no.fenreza.findit.client.api;

import java.io.IOException;

import org.json.JSONArray;

/**
 * Service object is used to initialize a single API session, and to perform
 * API transactions for one customer (user/operator). The class has general methods
 * for CRUD operations (GET, PUT, POST, DELETE) on all types of primary tables. In
 * more detail each table has subfields. All field information is documented in
 * the API documentation.
 * 
 * Create a Service instance on startup, and initiate with username and password.
 * Then call {@link #doTransaction} to perform API operations. A {@link Transaction}
 * object is used to specialize the type of API call.
 * You may also create custom transactions if necessary.
 * <p>
 * To switch customers at runtime use {@link #setCustomerContext}. This can only
 * be done if the API user has access to multiple customers, which is defined in
 * the API administration backend.
 * <p>
 * The transaction API uses JSON to send and receive data <i>(Note)</i> between
 * client and server. If the JSONObject/JSONArray types are unfamiliar it is 
 * recommended to read about it on <a href="http://www.json.org">http://www.json.org</a>,
 * though it is beyond the scope of this documentation. You may use {@link org.json.JSONObject#toString()}
 * and {@link JSONArray#toString()} to get the corresponding JSON strings.
 * <p>
 * All API calls use the HTTP protocol combined with a method (GET, POST, PUT, DELETE)
 * and a resource/object field, and optional parameters. All communication is handled
 * by this class internally, and the service methods only throws exceptions if the API 
 * logic is violated or the service call itself fails.
 * <p>
 * All service calls <b>may</b> throw {@link IOException}s when the API server is not reachable. 
 * Many calls also throw {@link TransactionException}, which contains the error status with 
 * details of the service call response. The names of the error statuses are self-explanatory:
 * <ul>
 * <li> 400 - Bad Request (broken JSON, unknown service call, etc)
 * <li> 401 - Unauthorized
 * <li> 403 - Forbidden (The service does not allow this service call)
 * <li> 404 - Not Found
 * <li> 405 - Method not allowed (The service does not allow <code>GET</code>, <code>PUT</code>, etc)
 * <li> 409 - Conflict (Trying to change the customer owner of an object)
 * <li> 500 - Internal Server Error (On the platform server)
 * </ul>
 * <i>Errors such as 400-405 typically represents errors in the client code.<br>
 * Note: A code 302 may also return when the user does not have authorization:
 * (<code>{"total":0,"result":[],"error":"Missing authentication","offset":0}</code>)</i>.
 * 
 */
public class Service {

	/**
	 * Holds the session state (token, username, customer) shared by every transaction this Service
	 * runs.
	 */
	private ServiceSpec serviceSpec;
	
	/**
	 * Init the service with an URL. Must be called before other methods.
	 * @param baseUrl	Base URL of the API service
	 */
	public Service(String baseUrl) {
		serviceSpec = new ServiceSpec(baseUrl);
	}

	/**
	 * Init the service with URL and read/connect timeout. Use this if the connection to the
	 * API server is slow.
	 * 
	 * @param baseUrl		Base URL of the API service
	 * @param connectTimeout	Connection timeout
	 * @param readTimeout		Read timeout
	 */
	public Service(String baseUrl, int connectTimeout, int readTimeout) {
		serviceSpec = new ServiceSpec(baseUrl, connectTimeout, readTimeout);
	}

	
	/**
	 * Initializes the service and performs an initial login to set up an API session and
	 * retrieve account information.
	 * Must be called before a call to {@link #doTransaction}.
	 * (Note: This call may be slow to compare to other service calls)
	 * 
	 * @param username	The login username
	 * @param password	The login password
	 * @throws IOException	Thrown if a communication error occurs
	 * @throws TransactionException Thrown if the service properly returns a service error
	 */
	public void initiate(String username, String password) throws IOException, TransactionException {
		// The previous session is cleared first, so a failed login leaves no token or account data
		// behind.
		serviceSpec.clearAccountData();
		serviceSpec.setAuthenticationToken(null);
		Transaction t = new LoginTransaction(username, password);
		boolean ok = t.execute(serviceSpec);
		// The account is fetched only after the login has stored a token.
		if (ok) {
			t = new AccountTransaction();
			ok = t.execute(serviceSpec);
		}
		// t is whichever transaction ran last, so errors come from the login or from the account
		// fetch. An IOException is rethrown as-is; anything else is wrapped with the HTTP code.
		if (!ok) {
			if (t.getException() != null && t.getException() instanceof IOException) {
				throw (IOException) t.getException();
			}
			throw new TransactionException(t.getError(), t.getException(), t.getResponseCode());
		}
	}

	/**
	 * Initializes the service based on a token and the token user.
	 * Must be called before a call to {@link #doTransaction}.
	 * @throws TransactionException 
	 * @throws IOException
	 */
	public void initiate(String authenticationToken) throws IOException, TransactionException {
		serviceSpec.clearAccountData();
		serviceSpec.setAuthenticationToken(authenticationToken);
		// A token login has no username.
		serviceSpec.setUsername(null);
		Transaction t = new AccountTransaction();
		if (!t.execute(serviceSpec)) {
			if (t.getException() != null && t.getException() instanceof IOException) {
				throw (IOException) t.getException();
			}
			throw new TransactionException(t.getError(), t.getException(), t.getResponseCode());
		}
	}

	/**
	 * Returns the ServicePec object used by this Service.
	 * The SeviceSpec object contains general service config data
	 * such as the API URL and the HTTP timeouts. It can be queried
	 * during operation to get e.g. the name of the logged in user.
	 * @return The ServicePec object for this service.
	 */
	public ServiceSpec getServiceSpec() {
		return serviceSpec; 
	}
	
	
	/**
	 * Initiates a subsequent customer context change.
	 * @param customerId
	 * @throws TransactionException 
	 * @throws IOException 
	 */
	public void setCustomerContext(long customerId) throws IOException, TransactionException {
		// A token must exist; the new customer id is stored before the fetch and stays even if the
		// fetch fails.
		if (serviceSpec.getAuthenticationToken() == null) throw new IllegalStateException("Authentication token not initiated");
		serviceSpec.setCustomerId(customerId);
		Transaction t = new AccountTransaction();
		if (!t.execute(serviceSpec)) {
			if (t.getException() != null && t.getException() instanceof IOException) {
				throw (IOException) t.getException();
			}
			throw new TransactionException(t.getError(), t.getException(), t.getResponseCode());
		}
	}
	
	
	/**
	 * Performs a generic transaction to the service.
	 * 
	 * @param trans the Transaction object describing the desired service call
	 * @return A JSON array with the service response objects. The array may contain
	 * just a single object in case of a single Get, or an empty array for Put and Post.
	 * 
	 * @throws IOException 		Thrown if a communication error occurs
	 * @throws TransactionException Thrown if the service properly returns an "error" status
	 */
	public JSONArray doTransaction(ResourceTransaction trans) throws IOException, TransactionException {
		// Both a token and a customer id are required; a negative id means no account has been
		// loaded.
		if (serviceSpec.getAuthenticationToken() == null) throw new IllegalStateException("Service not initiated (no token)");
		if (serviceSpec.getCustomerId() < 0) throw new IllegalStateException("Service not initiated (no customer)");
		// Blocks the calling thread until the HTTP exchange completes.
		if (trans.execute(serviceSpec)) {
			return trans.getResult();
		}
		if (trans.getException() != null && trans.getException() instanceof IOException) {
			throw (IOException) trans.getException();
		}
		throw new TransactionException(trans.getError(), trans.getException(), trans.getResponseCode());
	}
}
