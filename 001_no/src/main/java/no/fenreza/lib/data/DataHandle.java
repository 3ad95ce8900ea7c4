package no.fenreza.lib.data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Cursor use: call resetNode, then nextNode until it returns false, and read getNode only while
 * hasNode is true. getNode throws DataRestrictionException otherwise.
 */
public interface DataHandle extends KeyValueStore {
	/**
	 * The changed handle is passed in, so one subscriber can serve several handles.
	 */
	public interface DataUpdateSubscriber {
		public void onDataValueUpdate(DataHandle dataHandle);
	}
	
	/**
	 * Called once a commit finishes. The flag tells whether it went through.
	 */
	public interface TransactionCommitCallback {
		public void onCommitDone(boolean success);
	}
	
	/**
	 * Checks if the DataHandle currently points at a valid DataNode
	 * @return true if the current node is valid, false otherwise
	 */
    public boolean hasNode();
    
    /**
     * Returns the number of nodes this DataHandle has iterated over
     * @return number of nodes
     */
    public int totalNodes();

    /**
     * Tries to move the DataHandle to the next node (if any)
     * @return true if the handle now points at a new valid node, false otherwise
     */
    public boolean nextNode();
    
    /**
     * Resets the DataHandle (i.e. removes the previous node if any)
     * to it's initial state, so that it can be used
     * by the nextNode() method
     */
    public void resetNode();
    
    /**
     * Returns the current node pointed at by the DataHandle
     * @return the current node pointed by the DataHandle
     * @exception DataRestrictionException if the handle does not currently point at a valid node.
     */
    public DataNode getNode();
    
    /**
     * The name of the handle, or an empty string if not available
     * @return name of handle
     */
    public String getName();
    
    /**
     * True if the DataHandle points to a DataValuNode
     * @return true if current node is a value node, false otherwise
     */
    public boolean isValueNode();
    
    public boolean isValid();
	
    public DataHandle getDataHandle(String path);
	/**
	* Serialise this data handle into something suitable, using an IO-stream
	* @param ser the DataSerializer to use
	* @param out the OutputStream to write the re-serialized data to
	* @param allNodes if true and the handle holds several nodes, write them all, wrapped in one group;
	*        otherwise write only the current node, if it is a group
	*/
	public void serialize(DataSerializer ser, OutputStream out, boolean allNodes) throws IOException;		
	
	public List<DataNode> getClonedNodes(String path, boolean modifiedOnly);
	 
	public void addDataSubscriber(String path, DataUpdateSubscriber subscriber);
	public void addDataSubscriber(String path, String nodeName, String predicate, DataUpdateSubscriber subscriber);
	/**
	 * This overload takes no path, while the next one removes the subscriber from the given path.
	 */
	public void removeDataSubscriber(DataUpdateSubscriber subscriber);
	public void removeDataSubscriber(String path, DataUpdateSubscriber subscriber);

	public boolean hasOpenTransaction();
	/**
	 * The subscriber and callback given here belong to the transaction started by this call.
	 */
	public void startTransaction(DataUpdateSubscriber subscriber, TransactionCommitCallback callback);
	public void startTransaction();
	public void commitTransaction();
	public void cancelTransaction();
	
	/**
	 * Interface for code in transactions
	 * 
	 */
	public interface Transaction {

		/**
		 * This method should run all code in the transaction
		 * and return true if it succeeds, or false otherwise
		 * @return true if executions was successful, false otherwise
		 */
		public boolean execute();
	}
	
	public void setValue(String path, Object value);
	public void removeValue(String path);
	
	/**
	 * Attempts to change the name of the given source-node to a new name
	 * giving preference to a new predicate if one is given in this newName
	 * @param path
	 * @param oldName
	 * @param newName
	 */
	public void changeName(String path, String oldName, String newName);
	
	public void addNode(DataNode node);
	
	public void mergeNode(DataNode node);
}
