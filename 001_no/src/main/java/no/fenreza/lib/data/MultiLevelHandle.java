package no.fenreza.lib.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A DataHandle that increments the name matching at sublevels. Useful i.e. if all
 * data fields of interest are located within a node field called "settings", you may choose 
 * the "settings" node as the base node and get at the actual data by names only.
 * <br>
 * However, it can only be used for reading; data must be changed through a proper DataHandle
 * (i.e. DataHandleImpl).
 */
public class MultiLevelHandle extends DataHandleImpl {

	String subName;
	DataHandleImpl subHandle;
	DataPath subSubPath; // remaining path below sublevel
	
	/**
	 * Construct a MultiLevelHandle from a list of data nodes. It is possible to specify
	 * several nodes with the same name, as the handle supports an iterative addressing scheme: Each
	 * node in the supplied list sets the base for a subordinate node, thus when there are no more
	 * subnodes in a level it advance to its own "next node".
	 * <br>
	 * MultiLevelHandle doesn't have write access, so you must change data using a proper DataHandle
	 * generated from one of the subnodes.
	 * 
	 * @param nodes list of possible base nodes.
	 * @param subHandlePath subpath at last level. "Sub" means that there must be at least one level 
	 * 		below (i.e. set by subPath.getFrontName()).
	 */
	public MultiLevelHandle(List<DataNode> nodes, DataPath subHandlePath) {
		// The base nodes and the traversal index come from DataHandleImpl. The sub handle is built
		// immediately, so the handle points at its first sub node at once.
		super(nodes);
		subSubPath = subHandlePath;
		subName = subSubPath.getFrontName();
		// Only one level below the base remains, so the sub handle is a plain DataHandleImpl and
		// not another MultiLevelHandle.
		if(!subSubPath.moreLeft()) subSubPath = null;
		makeSubHandle();
	}
	
	/**
	 * Construct handle from a single base node. The supplied path refers to a node below the
	 * base node.
	 * 
	 * @param root
	 * @param subHandlePath path from base node (minus its own name).
	 */
	public MultiLevelHandle(DataNode root, String subHandlePath) {
		super(root);
		subSubPath = new DataPath(subHandlePath);
		subName = subSubPath.getFrontName();
		if(!subSubPath.moreLeft()) subSubPath = null;
		makeSubHandle();
	}
	
	/**
	 * Create a new handle to work on the current subfield, skipping base nodes that have no
	 * matching subnodes. Recursive!
	 */
	private void makeSubHandle() {
		
		do {
			// Walking past the last base node sets index to -1, which marks the end of the
			// traversal.
			if(index > -1 && index >= contextNodes.length) index = -1;
			List<DataNode> nodes = new ArrayList<DataNode>();
			if(index >= 0) {
				// Starts as an empty list, so at index -1 the sub handle is built over no nodes at
				// all.
				nodes = contextNodes[index].getChildNodes(subName, null);
			}
			if(subSubPath != null) {
				// Each level needs its own copy of the remaining path, because the new handle
				// consumes its front name.
				subHandle = new MultiLevelHandle(nodes, subSubPath.clonePath());
			}
			else subHandle = new DataHandleImpl(nodes);
			// Base nodes without matching children are skipped. The loop ends on the first sub
			// handle that has a node, or at the end marker -1.
			if(index > -1 && subHandle.hasNode() == false) index ++;
		} while(subHandle.hasNode() == false && index > -1);
	}
	
	/**
	 * Return total number of nodes in the structure.
	 */
	public int totalNodes() {
		if(contextNodes == null) return 0;
		int count = 0;
		// One list is reused for every base node and cleared after each one is counted.
		List<DataNode> nodes = new ArrayList<DataNode>();
		for(int i=0; i < contextNodes.length; i++) {
			if(subSubPath == null) {
				count += contextNodes[i].getChildNodes(subName, null).size();
				continue;
			}
			contextNodes[i].getNodes(nodes, new DataPath(subSubPath.toString()));
			count += nodes.size();
			nodes.clear();
		}
		return count;
	}
	
	/**
	 * Advance to the next subnode or base node, and if the end is reached, return false.
	 * 
	 * @return true if there is a next node, false otherwise (subHandle is not resolved).
	 */
	public boolean nextNode() {
		if(index < 0) return false;
		// Sub nodes are used up before moving on to the next base node.
		if(subHandle.nextNode()) return true;
		index ++;
		makeSubHandle();
		// makeSubHandle sets index to -1 when no later base node has matching children.
		if(index < 0) return false;
		return true;
	}
	
	/**
	 * Reset traversal to the first node.
	 */
	public void resetNode() {
		// With no base nodes there is nothing to show, so the handle starts at the end marker.
		if(contextNodes.length == 0) index = -1;
		else index = 0;
		makeSubHandle();
	}
	
	/**
	 * Overrides DataHandle method to handle previously resolved sub-handle.
	 */
	protected DataValueNode getValueNode(String path) {
		if(path == null) return super.getValueNode(path);
		DataPath p = new DataPath(path);
		// Only paths that start with subName go to the sub handle, with the front name removed.
		// All other paths resolve against the current base node.
		if(p.getFrontName().equals(subName)) {
			if(p.moreLeft()) return subHandle.getValueNode(p.getRemainingString());
			return subHandle.getValueNode(null);
		}
		else return super.getValueNode(path);
	}

	/**
	 * Overrides DataHandle method to handle previously resolved sub-handle.
	 */
	protected List<DataNode> getDataNodes(String path) {
		if(path == null) return super.getDataNodes(path);
		DataPath p = new DataPath(path);
		if(p.getFrontName().equals(subName)) {
			if(p.moreLeft()) return subHandle.getDataNodes(p.getRemainingString());
			return subHandle.getDataNodes(null);
		}
		else return super.getDataNodes(path);
	}

	/**
	 * Change data using proper DataHandle, as this is a read-only context. This method always
	 * throws a TransactionException.
	 */
	public void setValue(String path, Object value) {
		// Every write method throws, so data can only be changed through a handle made from one of
		// the sub nodes.
		throw new TransactionException("MultiLevelHandle is read-only");
	}

	/**
	 * Remove data using proper DataHandle, as this is a read-only context. This method always
	 * throws a TransactionException.
	 */
	public void removeValue(String path) {
		throw new TransactionException("MultiLevelHandle is read-only");
	}

	/**
	 * Add data using proper DataHandle, as this is a read-only context. This method always
	 * throws a TransactionException.
	 */
	public void addNode(DataNode newNode) {
		throw new TransactionException("MultiLevelHandle is read-only");
	}

	/**
	 * Merge data using proper DataHandle, as this is a read-only context. This method always
	 * throws a TransactionException.
	 */
	public void mergeNode(DataNode newNode) {
		throw new TransactionException("MultiLevelHandle is read-only");
	}

	/**
	 * Change name using proper DataHandle, as this is a read-only context. This method always
	 * throws a TransactionException.
	 */
	public void changeName(String nodeName, String predicate, String newName) {
		throw new TransactionException("MultiLevelHandle is read-only");
	}
}
