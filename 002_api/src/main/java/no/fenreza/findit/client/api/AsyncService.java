package no.fenreza.findit.client.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * All methods in this interface are completed asynchronically, 
 * and requires a callback object to return results or error to.
 * The callback is always given through an instance of a subinterface
 * specific to each service call.
 * 
 * While a service call is in progress, new calls will not be initiated
 * as the {@link #isInProgress()} method returns <code>true</code>.
 * To abort a service call in progress, use {@link #abortTransaction()}.
 * The service is then re-usable.
 * 
 *
 */

public interface AsyncService {

	/** The base interface for all classes using AsyncService */
	public interface TransactionCallback {
		/** Called when the service call succeeded.
		 * @param result	A JSONObject with the result data
		 */
		public void onTransactionOK(JSONObject result);
		/** Called when the service call failed.
		 * @param httpCode		The HTTP response code from the service
		 * @param error			The 'error' field from the HTTP reply
		 * @param t				An optional exception
		 */
		public void onTransactionError(int httpCode, String error, Exception t);
	}
	
	/** Callback for OK/error result from an account login */
	public interface AccountCallback {
		/** Called when the account operation succeeded. At this point the customerId
		 * and customerName fields have been fetched and the Service object is ready
		 * to handle service calls.
		 * @param customerId 	The ID of the logged in account 
		 * @param customerName	The name of the logged in account
		 */
		public void onAccountOK(long customerId, String customerName);
		/** Called when the login failed.
		 * @param httpCode		The HTTP response code from the service
		 * @param error			The 'error' field from the HTTP reply
		 * @param t				An optional exception
		 */
		public void onAccountError(int httpCode, String error,	Exception t);			
	}
	
	/** Callback for results from a Get operation. Passes both the result set
	 * and the originating GetTransaction. This is to enable setting a list 
	 * of filters given the GetTransaction object after the service has returned.
	 */
	public interface DataRetrieveCallback {
		/** Called when the Get operation succeeded.
		 * @param results	A JSONArray with the result data
		 * @param trans		The GetTransaction object, which can now be modified and passed
		 * 					 to {@link AsyncService#doDataRetrieve} again to request more data.
		 */
		public void onRetrieveOK(JSONArray results, GetTransaction trans);
		/** Called when the Get operation failed
		 * @param httpCode		The HTTP response code from the service
		 * @param error			The 'error' field from the HTTP reply
		 * @param trans			The GetTransaction object, which can now be modified and passed
		 * 						 to {@link AsyncService#doDataRetrieve} again to request more data.
		 */
		public void onRetrieveError(int httpCode, String error, GetTransaction trans);			
	}
	
	
	/** Initializes the service and performs an initial login to set up an API session and
	 * retrieve account information.
	 * Must be called before a call to {@link #doTransaction}.
	 * @param username	The login username
	 * @param password	The login password
	 */
	public void initiate(String username, String password, AccountCallback ac);
	
	/** Initializes the service based on a token and the token user.
	 * Must be called before a call to {@link #doTransaction}.
	 * @param authenticationToken 	Token returned by the device authentication
	 */
	public void initiate(String authenticationToken, AccountCallback ac);

	/** Checks if the service has been initialized (see {@link #initiate}).
	 * 
	 * @return 		<code>true</code> if the service has been initialized
	 */
	public boolean isInitiated();
	
	/** Initiates a subsequent customer context change.
	 * 
	 * @param customerId	The ID of the customer or user to switch to
	 * @param ac			The AccountCallback used to return info when ready
	 */
	public void setCustomerContext(long customerId, AccountCallback ac);
	
	/** Returns the ServiceSpec object used by this Service.
	 * The SeviceSpec object contains general service config data
	 * such as the API URL and the HTTP timeouts. It can be queried
	 * during operation to get e.g. the name of the logged in user.
	 * 
	 * @return	The ServiceSpec object for this service.
	 */
	public ServiceSpec getServiceSpec();
	
	/** Perform a general transaction that creates or modifies data.
	 * @param trans The transaction to perform. The transaction needs to be properly
	 * init'ed according to the specific API data model.
	 * @param tc The callback object to get the result or error from the service.
	 */
	public void doTransaction(ResourceTransaction trans, TransactionCallback tc);
	
	/** Perform a transaction that retrieves data to client. Handles logic to 
	 * retrieve portions of the data set to avoid too large dataset at once.
	 * Must be called with a valid GetTransaction object in order to retrieve the
	 * correct values.
	 * @param trans        The get transaction, see {@link GetTransaction}
	 * @param drc          The callback object to get the result(s) or error from the service
	 */
	public void doDataRetrieve(GetTransaction trans, DataRetrieveCallback drc);
	
	/** Check if there is some transaction in progress for this service.
	 * @return <code>true</code> if a transaction is in progress.
	 */
	public boolean isInProgress();
	
	/** Aborts and cancels any transaction in progress for this service.
	 */
	public void abortTransaction();
}
