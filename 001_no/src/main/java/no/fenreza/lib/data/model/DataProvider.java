/*
 * Serves as the base for components that publish data under a group node named after the provider,
 * started by the first subscriber and stopped when the last one leaves. init ensures that group
 * exists, sets path, and either creates new subscriber and config lists or takes over an old
 * provider's lists. addSubscr and removeSubscr keep subscribers and, when needsConfig is true, one
 * config node per subscriber in the same order, then call onStart, onConfigUpdate or onStop.
 * Subclasses write only between startTransaction and commitTransaction. The writers do nothing
 * while no data handle is held.
 */
package no.fenreza.lib.data.model;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataNotFoundException;
import no.fenreza.lib.data.DataPredicate;
import no.fenreza.lib.data.TransactionException;

public abstract class DataProvider {
	public static final String CONF_INTERVAL = "int";
	public static final String STATUS = "status";
	
	final String name;
	/**
	 * Global path of the provider's group, set in init as contextPath plus name.
	 */
	String path;

	private DataModelHandle data = null;
	/**
	 * Position i here matches the config selected by predicate i+1 in configs.
	 */
	private List<DataHandle.DataUpdateSubscriber> subscribers;
	/**
	 * Holds one config node per subscriber in add order; it is null when needsConfig returned
	 * false.
	 */
	private DataGroupNode configs = null;	
	/**
	 * True while a transaction from startTransaction is open; clear commits it.
	 */
	private boolean inTrans = false;

	
	
	public DataProvider(String name) {
		this.name = name;
	}
	
	
	
	public String getName() { return name; }

	

	/**
	 * Calls getNodeInter on the handle, so the handle needs a current node. A missing group is
	 * added in its own transaction. Passing oldProvider reuses its lists, so existing
	 * subscriptions carry over.
	 */
	void init(DataModelHandle contextHandle, DataProvider oldProvider) {
		DataGroupNode dgn = contextHandle.getNodeInter().getGroupNode(name);
		if (dgn == null) {
			contextHandle.startTransaction();
			contextHandle.addNode(new DataGroupNode(name));
			contextHandle.commitTransaction();
		}

		// Relies on contextPath ending in "/", e.g. ":/sys/" + "cpu" gives ":/sys/cpu".
		path = contextHandle.contextPath + name;
		if (oldProvider == null) {
			subscribers = new ArrayList<DataHandle.DataUpdateSubscriber>(5);
			if (needsConfig())
				configs = new DataGroupNode("");
		} else {
			subscribers = oldProvider.subscribers;
			configs = oldProvider.configs;
		}		
	}
	
	
	
	protected abstract boolean needsConfig();
	
	protected abstract void onStart(DataHandle config) throws DataNotFoundException, DataProviderException;
	
	protected abstract void onConfigUpdate(DataHandle config);
	
	protected abstract void onStop() throws DataProviderException;
	
	
	
	/**
	 * A config is required when configs exists, and a null config throws NullPointerException. The
	 * first subscriber fetches the data handle if none is held and calls onStart with all configs;
	 * later subscribers trigger onConfigUpdate instead.
	 */
	void addSubscr(DataModel model, DataHandle.DataUpdateSubscriber subscr, DataNode config) throws DataNotFoundException, DataProviderException {		
		if (configs != null) {
			if (config == null)
				throw new NullPointerException("DataProvider needs configuration");
			
			configs.addNodeRaw(config);
		}
		
		model.addDataSubscriber(path, null, null, subscr);
		subscribers.add(subscr);
		
		if (subscribers.size() == 1) {
			// Add data handle and notify provider if first subscriber
			if (data == null)
				data = model.getDataHandle(path);
			if (data == null)
				throw new TransactionException("Could not find data node for DataProvider " + name);
			onStart(configs == null ? null : new DataHandleImpl(configs.getChildNodes(null, null)));
		} else if (configs != null) {
			// Otherwise notify provider about update if we have config
			onConfigUpdate(new DataHandleImpl(configs.getChildNodes(null, null)));
		}
	}

	
	
	/**
	 * With configs, the subscriber's position, found by equals, picks the config by a 1-based
	 * predicate; the second subscriber removes "2". Both lists then shift together, so positions
	 * stay aligned.
	 */
	void removeSubscr(DataModel model, DataHandle.DataUpdateSubscriber subscr) throws DataProviderException {
		if (configs != null) {
			// If we have config: remove config node and subscriber
			int index = -1;
			for (int i = 0; i < subscribers.size(); ++i) {
				if (subscribers.get(i).equals(subscr)) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				configs.removeNodes(null, new DataPredicate(Integer.toString(index + 1)));
				subscribers.remove(index);
			}
		} else
			subscribers.remove(subscr);
			
		model.removeDataSubscriber(path, subscr);			
		// Removing the last subscriber calls onStop and drops data, so the writers become no-ops
		// until the next start.
		if (subscribers.size() == 0) {
			// If no active subscribers: call stop method and remove stored data handle
			onStop();
			data = null;
		} else if (configs != null) {
			// Otherwise notify about config change if we have config data
			onConfigUpdate(new DataHandleImpl(configs.getChildNodes(null, null)));
		}
	}
	
	
	
	/**
	 * Re-runs onStart with the current configs when there are subscribers, without calling onStop
	 * first.
	 */
	public void restart(DataModel model) throws DataNotFoundException, DataProviderException {
		if (subscribers.size() > 0) {
			// Add data handle and notify provider if subscribers
			if (data == null)
				data = model.getDataHandle(path);
			if (data == null)
				throw new TransactionException("Could not find data node for DataProvider " + name);
			onStart(configs == null ? null : new DataHandleImpl(configs.getChildNodes(null, null)));
		}
	}
	
	
	
	/**
	 * Returns at once if already cleared. Otherwise it commits any open transaction before onStop,
	 * then drops all state, so activationCount reports 0.
	 */
	void clear() throws DataProviderException {
		if (subscribers == null)
			return;
		
		if (inTrans)
			data.commitTransaction();
		inTrans = false;
		
		if (subscribers.size() > 0)
			onStop();
		
		configs = null;
		subscribers = null;
		data = null;
	}
	
	
	
	public int activationCount() { return subscribers == null ? 0 : subscribers.size(); }
	
	
	
	/**
	 * Does nothing without a data handle, and throws if a transaction is already open.
	 */
	protected void startTransaction() {
		if (data == null)
			return;
		else if (inTrans)
			throw new TransactionException("DataProvider already has open transaction");
		
		data.model.startTransaction(null, null, true);
		inTrans = true;
	}
	
	
	
	/**
	 * Names resolve against the provider's group through its handle.
	 */
	protected void setValue(String name, Object value) {
		if (data == null)
			return;
		else if (!inTrans)
			throw new TransactionException("No open DataProvider transaction");
		
		data.setValue(name, value);
	}
	
	
	
	protected void removeValue(String name) {
		if (data == null)
			return;
		else if (!inTrans)
			throw new TransactionException("No open DataProvider transaction");
		
		data.removeValue(name);
	}
	
	
	
	protected void addNode(DataNode newNode) {
		if (data == null)
			return;
		else if (!inTrans)
			throw new TransactionException("No open DataProvider transaction");
		
		data.addNode(newNode);
	}
	
	
	
	protected void mergeNodes(DataNode newNode) {
		if (data == null)
			return;
		else if (!inTrans)
			throw new TransactionException("No open DataProvider transaction");
		
		data.mergeNode(newNode);		
	}
	
	
	
	protected void commitTransaction() {
		if (!inTrans || data == null)
			return;
		// The flag is cleared before committing, so it is already off if the commit throws.
		inTrans = false;
		data.commitTransaction();
	}		
}
