/*
 * Joins an ordered list of DataHandleImpl instances into one read-only view. Reads look through
 * the handles in list order, so a handle added with addDataFront is consulted before those added
 * with addDataBack. Cursor calls such as nextNode and resetNode are passed on to every handle.
 * getNode, serialize and every mutator throw UnsupportedOperationException. A found value whose
 * string starts with "$" is treated as a redirect, and the rest of the string is resolved again as
 * a path through the whole merge.
 */
package no.fenreza.lib.data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MergeHandle extends DataHandleImpl {
	/**
	 * List order is lookup priority: index 0 is asked first.
	 */
	private List<DataHandleImpl> handles = new ArrayList<DataHandleImpl>();
	
	public void addDataFront(DataHandleImpl data) {
		if (data==null)
			throw new NullPointerException("Can't add DataHandle null-pointer");
		handles.add(0, data);
	}
	public void addDataBack(DataHandleImpl data) {
		if (data==null)
			throw new NullPointerException("Can't add DataHandle null-pointer");
		handles.add(data);
	}
	
	public boolean hasNode() {
		for (int i=0; i<handles.size(); i++) {		
			if (handles.get(i).hasNode())
				return true;
		}
		return false;
	}
	public int totalNodes() {
		int result = 0;
		for (int i=0; i<handles.size(); i++) {		
			// Gives the largest count of any single handle, not the sum; handles with 3 and 5
			// nodes give 5.
			if (handles.get(i).totalNodes()>result)
				result = handles.get(i).totalNodes();
		}
		return result;
	}
	public boolean nextNode() {
		boolean result = false;
		for (int i=0; i<handles.size(); i++) {			
			// There is no early exit, so every handle advances even after one has returned true;
			// the result is true if any handle advanced.
			if (handles.get(i).nextNode())
				result = true;
		}
		return result;
	}
	public void resetNode() {
		for (int i=0; i<handles.size(); i++) {		
			handles.get(i).resetNode();
		}
	}
	public DataNode getNode() {
		throw new UnsupportedOperationException("MergeHandle is read-only");
	}
	public String getName() {
		// The name and the value-node flag come from the first handle only.
		if (handles.size()>0)
			return handles.get(0).getName();
		return null;
	}	
	public boolean isValueNode() {
		if (handles.size()>0)
			return handles.get(0).isValueNode();
		return false;			
	}
	public boolean isValid() {
		for (int i=0; i<handles.size(); i++) {		
			if (!handles.get(i).isValid())
				return false;
		}
		return true;			
	}
	public void serialize(DataSerializer ds, OutputStream os, boolean allNodes) throws IOException {
		throw new UnsupportedOperationException("MergeHandle is read-only");
	}
	private DataNode getContextNode(String name) {
		DataNode n = null;
		for (int i=0; i<handles.size(); i++) {	
			try {
				// A handle whose getNode throws, such as a nested MergeHandle, counts as having no
				// current node and is skipped.
				n = handles.get(i).getNode();
			}
			catch (Exception e) {				
				n = null;
			}
			if (n!=null && n.name.equals(name))
				return n;
		}
		return null;
	}
	protected DataValueNode getValueNode(String path) {
		DataValueNode result = null;
		// A path starting with ":" is resolved below the current node of the first handle whose
		// node name matches the path's front name; other paths go to each handle in turn until one
		// returns a node.
		if (path.startsWith(":")) {
			DataPath dp = new DataPath(path);			
			DataNode n = getContextNode(dp.getFrontName());
			if (n!=null) {
				List<DataNode> list = new ArrayList<DataNode>();
				n.getNodes(list, dp);
				result = (list.size()>0) ? list.get(0).getValueNode(null) : null;
			}
		}
		else {
			for (int i=0; result==null && i<handles.size(); i++) {		
				result = handles.get(i).getValueNode(path);
			}
		}
		// The non-null fallback "x" keeps startsWith from failing when the value is null or not a
		// string. For example, a value of "$a/b" is resolved again as getValueNode("a/b").
		if (result!=null && result.getString("x").startsWith("$")) {
			result = getValueNode(result.getString(null).substring(1));
		}
		return result;
	}
	protected List<DataNode> getDataNodes(String path) {
		List<DataNode> nodes = new ArrayList<DataNode>();
		if (path.startsWith(":")) {
			DataPath dp = new DataPath(path);			
			DataNode n = getContextNode(dp.getFrontName());
			if (n!=null)
				n.getNodes(nodes, dp);
		}				
		else {
			// The loop stops at the first handle that yields any nodes.
			for (int i=0; nodes.size()==0 && i<handles.size(); i++) {
				nodes = handles.get(i).getDataNodes(path);
			}
		}
		// The "$" redirect applies only when exactly one node was found and that node is a value
		// node.
		if (nodes.size()==1) {
			DataValueNode vn = nodes.get(0).getValueNode(null);
			if (vn!=null && vn.getString("x").startsWith("$")) {
				nodes = getDataNodes(vn.getString(null).substring(1));
			}
		}
		return nodes;
	}
	public void setValue(String path, Object value) {
		throw new UnsupportedOperationException("MergeHandle is read-only");
	}
	public void removeValue(String path) {
		throw new UnsupportedOperationException("MergeHandle is read-only");		
	}
	public void addNode(DataNode newNode) {
		throw new UnsupportedOperationException("MergeHandle is read-only");
	}
	public void mergeNode(DataNode newNode) {
		throw new UnsupportedOperationException("MergeHandle is read-only");		
	}	
	public void changeName(String nodeName, String predicate, String newName) {
		throw new UnsupportedOperationException("MergeHandle is read-only");
	}
}
