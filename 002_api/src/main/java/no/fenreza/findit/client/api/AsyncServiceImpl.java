package no.fenreza.findit.client.api;

import android.os.AsyncTask;

public class AsyncServiceImpl implements AsyncService {
	
	
	/**
	 * Carries the spec and the transaction together, so onPostExecute gets both back from the
	 * background thread.
	 */
	private class TaskData {
		ServiceSpec serviceSpec;
		Transaction transaction;
		
		TaskData(ServiceSpec s, Transaction t) {
			this.serviceSpec = s;
			this.transaction = t;
		}
	}
	
	/**
	 * Background task for a Get transaction
	 */
	private class GetTask extends TransactionTask {
		DataRetrieveCallback drCallback;
		
		GetTask(DataRetrieveCallback tc) {
			// Passes no TransactionCallback because results go to drCallback, which also receives
			// the GetTransaction for paging.
			super(null);
			drCallback = tc;
		}
		
	    /** Execute on GUI thread when the task completes */
	    @Override
	    protected void onPostExecute(TaskData result) {
	    	// The spec is stored and task cleared before the callback runs, so the callback may
	    	// start the next doDataRetrieve without hitting the in-progress check.
	    	serviceSpec = result.serviceSpec;
	    	task = null;
	    	if (drCallback != null) {
	    		// Any 2xx code counts as success; everything else goes to the error path.
	    		if (result.transaction.getResponseCode() >= 200 && result.transaction.getResponseCode() < 300) {
	    			drCallback.onRetrieveOK(result.transaction.getResult(), (GetTransaction) result.transaction);
	    		} else {
	    			drCallback.onRetrieveError(result.transaction.getResponseCode(), result.transaction.getError(), (GetTransaction) result.transaction);
	    		}
	    	}
	    }
	}

	/**
	 * Background task for generic transactions 
	 */
	private class TransactionTask extends AsyncTask<TaskData, Void, TaskData> {
		TransactionCallback tCallback;

		TransactionTask(TransactionCallback tc) {
			tCallback = tc;
		}
		
		/** Executes the desired operation in background thread */
	    @Override
	    protected TaskData doInBackground(TaskData... data) {
	    	// Runs on the background thread. The transaction keeps its result, error, code and
	    	// exception for onPostExecute to read.
	    	TaskData td = data[0];
	    	td.transaction.execute(td.serviceSpec);
	        return td;
	    }

	    /** Runs on GUI thread once a cancelled task's background work has ended */
	    @Override
	    protected void onCancelled(TaskData result) {
	    	if (task == this) task = null;
	    }

	    /** Execute on GUI thread when the task completes */
	    @Override
	    protected void onPostExecute(TaskData result) {
	    	serviceSpec = result.serviceSpec;
	    	task = null;
	    	if (tCallback != null) {
	    		if (result.transaction.getResponseCode() >= 200 && result.transaction.getResponseCode() < 300) {
	    			// Only the first element of the result array is passed on. optJSONObject gives
	    			// null for an empty array or a non-object first element.
	    			if (result.transaction.getResult() == null) {
	    				tCallback.onTransactionOK(null);
	    			} else {
	    				tCallback.onTransactionOK(result.transaction.getResult().optJSONObject(0));
	    			}
	    		} else {
	    			tCallback.onTransactionError(result.transaction.getResponseCode(), result.transaction.getError(), result.transaction.getException());
	    		}
	    	}
	    }
	}

	/**
	 * Background task for initiating the service and account transactions
	 */
	private class LoginTask extends TransactionTask {
		AccountCallback aCallback;
		
		LoginTask(AccountCallback ac) {
			super(null);
			aCallback = ac;
		}

	    /** Execute on GUI thread when the task completes */
	    @Override
	    protected void onPostExecute(TaskData result) {
	    	// A token means login succeeded. task is then replaced by the AccountTask, so the
	    	// service stays in progress across both steps; a failed login clears it.
	    	if (result.serviceSpec.getAuthenticationToken() != null) {
	    		// Perform a getAccount transaction
	    		Transaction trans = new AccountTransaction();
	    		task = new AccountTask(aCallback);
	    		task.execute(new TaskData(result.serviceSpec, trans));
	    	} else {
	    		task = null;
	    		aCallback.onAccountError(result.transaction.getResponseCode(), result.transaction.getError(), result.transaction.getException());
	    	}
	    }
	}
	
	/**
	 * Background task for the initial getAccount service call.
	 */
	private class AccountTask extends TransactionTask {
		AccountCallback aCallback;
		
		AccountTask(AccountCallback ac) {
			super(null);
			aCallback = ac;
		}

		/** Execute on GUI thread when the task completes */
	    @Override
	    protected void onPostExecute(TaskData result) {
	    	serviceSpec = result.serviceSpec;
	    	task = null;
	    	if (aCallback != null) {
	    		if (result.transaction.getResponseCode() >= 200 && result.transaction.getResponseCode() < 300) {
	    			// isInitiated only becomes true here, after the account fetch succeeds.
	    			initiated = true;
	    			aCallback.onAccountOK(serviceSpec.getCustomerId(), serviceSpec.getCustomerName());
	    		} else {
	    			aCallback.onAccountError(result.transaction.getResponseCode(), result.transaction.getError(), result.transaction.getException());
	    		}
	    	}
	    }	
	}
	

    /**
     * Non-null while a call runs. It is cleared in onPostExecute, or in onCancelled once an aborted
     * call's background work has ended, and every entry point refuses to start while it is set.
     */
    private TransactionTask task;
    private ServiceSpec serviceSpec;
    private boolean initiated = false;
    
	
	public AsyncServiceImpl(String baseUrl) {
		serviceSpec = new ServiceSpec(baseUrl);
	}

	public AsyncServiceImpl(String baseUrl, int connectTimeout, int readTimeout) {
		serviceSpec = new ServiceSpec(baseUrl, connectTimeout, readTimeout);
	}

	
	@Override
	public void initiate(String username, String password, AccountCallback ac) {
		if (task != null) throw new IllegalStateException("Attempt to start new transaction while transaction in progress");		
		// The old session is dropped first, so isInitiated stays false until the new account fetch
		// succeeds.
		initiated = false;
		serviceSpec.clearAccountData();
		serviceSpec.setAuthenticationToken(null);
		LoginTransaction trans = new LoginTransaction(username, password);
		task = new LoginTask(ac);
		task.execute(new TaskData(serviceSpec, trans));
	}

	
	@Override
	public void initiate(String authenticationToken, AccountCallback ac) {
		if (task != null) throw new IllegalStateException("Attempt to start new transaction while transaction in progress");
		initiated = false;
		serviceSpec.clearAccountData();
		serviceSpec.setAuthenticationToken(authenticationToken);
		// A token login has no username.
		serviceSpec.setUsername(null);
		Transaction trans = new AccountTransaction();
		task = new AccountTask(ac);
		task.execute(new TaskData(serviceSpec, trans));
	}
	
	
	@Override
	public boolean isInitiated() {
		return initiated;
	}


	@Override
	public void setCustomerContext(long customerId, AccountCallback ac) {
		if (task != null) throw new IllegalStateException("Attempt to start new transaction while transaction in progress");
		// The new customer id is stored before the fetch, so it stays set even if the fetch fails.
		serviceSpec.setCustomerId(customerId);
		Transaction trans = new AccountTransaction();
		task = new AccountTask(ac);
		task.execute(new TaskData(serviceSpec, trans));	
	}
	

	@Override
	public ServiceSpec getServiceSpec() {
		// The background thread works on this same spec object, so it is withheld while a call
		// runs.
		if (task != null) throw new IllegalStateException("Attempt to start new transaction while transaction in progress");
		return serviceSpec; 
	}


	@Override
	public void doTransaction(ResourceTransaction trans, TransactionCallback tc) {
		if (task != null) throw new IllegalStateException("Attempt to start new transaction while transaction in progress");
		task = new TransactionTask(tc);
		task.execute(new TaskData(serviceSpec, trans));
	}



	@Override
	public void doDataRetrieve(GetTransaction trans, DataRetrieveCallback drc) {
		if (task != null) throw new IllegalStateException("Attempt to start new transaction while transaction in progress");
		task = new GetTask(drc);
		task.execute(new TaskData(serviceSpec, trans));
	}

	
	@Override
	public boolean isInProgress() {
		if (task != null) return true;
		return false;
	}

	@Override
	public void abortTransaction() {
		if (task != null) {
			// A cancelled AsyncTask does not run onPostExecute, so no callback fires after an
			// abort. task stays set until the background work ends, since it still uses the spec.
			task.cancel(true);
		}
	}


}
