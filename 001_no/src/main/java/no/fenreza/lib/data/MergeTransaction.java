package no.fenreza.lib.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Transaction to merge a specified node into another one.
 * 
 * Nodes that does not exist in the target will be added.
 * Nodes with the same name will be replaced (see "multiple nodes" below).
 * 
 * The only case where a node is not replaced is if exactly 
 * one node with the same name exist in both the target and the new data.
 * The result is that leaf-node values will be set - or group nodes 
 * will be recursively merged.
 * 
 * If more than one node exists with the same name (in either target or new 
 * data), all nodes in the target will be replaced by the nodes of the new
 * data node. Unless both the target and new data has the same number of nodes.
 * Then values in the target will be overwritten. This is the most convenient 
 * case with multiple nodes as it allows modifying series (like list of 
 * coordinates).  
 * 
 * The recommended way to modify series of nodes are to read the data from 
 * the data-handle and perform modifications - then call the mergeNodes method
 * to update the handle.
 */
public class MergeTransaction implements DataHandle.Transaction {
	final DataGroupNode target; 
	final DataNode newNode;			
	boolean internal = false;
	boolean clone = false;
	/**
	 * 
	 * @param newNode is the node whose contents will be merged into the 
	 *                child nodes of the {@code target}.
	 * @param target is the DataGroupNode that will be modified and 
	 *               receive new data nodes. 
	 */
	public MergeTransaction(DataGroupNode target, DataNode newNode) {		
		this.target = target;
		this.newNode = newNode;
		// A meta-bound node turns cloning on by default, so the original stays tied to its own
		// meta set.
		if (newNode.getMetaNode()!=null)
			clone=true;
	}
	/**
	 * Specify if modification should be performed on nodes marked with read-only.
	 * @param internal
	 */
	public void setInternal(boolean internal) {
		this.internal=internal;
	}
	/**
	 * Specify if the nodes in newNode should be cloned as opposed to added 
	 * directly to the target (default behavior). If newNode has a meta-node
	 * association - the nodes will be cloned to preserve 
	 * integrity of the meta-data set. If none of the nodes are restricted, 
	 * the default behavior can be used (none of the nodes will be cloned)
	 * @param clone
	 */
	public void setCloneNodes(boolean clone) {
		this.clone = clone;
	}
	public boolean execute() {
		List<DataNode> list = new ArrayList<DataNode>(1);
		list.add(newNode);
		return mergeNodesImpl(target, newNode.name, list);
	}
	/**
	 * Merges every node in newNodes that carries this name into target. It recurses into groups
	 * that exist exactly once on both sides.
	 */
	boolean mergeNodesImpl(DataGroupNode target, String name, List<DataNode> newNodes) {
		// Merge newNode into this group, recursive
		MetaNode m = target.meta==null?null:target.meta.getNode(name);
		List<DataNode> nodes = target.getChildNodes(name, null);
		boolean replaceAll = false;			
		// Must replace if MetaNode explicitly allows no restriction (multiple).    
		if (m!=null && m.isMultiple()) {
			if (m.readOnly && !internal)
				throw new DataRestrictionException("Attempt to modify read-only DataNode");    	
			replaceAll=true;
		}
		else if (m==null && (newNodes.size()>1 || nodes.size()>1))
			replaceAll=true; // Both Meta-node and old data must have only one value
		
		// Common optimization, lists of the same size
		if (replaceAll && newNodes.size()==nodes.size()) {
			boolean ok=true;
			for (int i=0; i<nodes.size() && ok; i++) {
				DataValueNode oldVal=nodes.get(i).getValueNode(null);
				DataValueNode newVal=newNodes.get(i).getValueNode(null);
				if (oldVal!=null && newVal!=null)
					oldVal.setValue(newVal.getValue(), internal);
				else
					ok=false;
			}
			if (ok)
				return true; // New values has been set - done.
		}
					
		if (replaceAll) {
			// Replace the lot
			target.removeNodes(name, null, true);			
			for (DataNode n:newNodes) {
				// N.B. Clone test will permit using nodes directly if no meta
				if (clone)
					n = n.cloneNode(null, false, false);
				target.addNode(n, true);
			}			
		}
		else if (nodes.size()==0 && newNodes.size()==1) {
			// No old data, put new node in
			DataNode n = clone ? newNodes.get(0).cloneNode(null, false, false) : newNodes.get(0);
			target.addNode(n, internal);			
		}
		else if (nodes.size()==1 && newNodes.size()==1) {
			DataValueNode oldVal=nodes.get(0).getValueNode(null);
			DataValueNode newVal=newNodes.get(0).getValueNode(null);			
			if (oldVal!=null && newVal!=null)
				oldVal.setValue(newVal.getValue(), internal);
			else if (oldVal!=null || newVal!=null)
				// Only one is a group - incompatible data.
				throw new DataRestrictionException("Attempt to set value in group node");
			else {
				DataGroupNode oldGroup = (DataGroupNode)nodes.get(0);
				DataGroupNode newGroup = (DataGroupNode)newNodes.get(0);
				Set<String> childNames = new HashSet<String>();
				// getChildNodes returns every child with a name, so each name is merged only once.
				for (DataNode child:newGroup.childNodes) {
					// Iterate on unique node names only.
					if (childNames.contains(child.name))
						continue;
					mergeNodesImpl(oldGroup, child.name, newGroup.getChildNodes(child.name, null));
					childNames.add(child.name);
				}
			}
		}
		else
			throw new DataRestrictionException("Incompatible meta data");
		return true; // All went well.
	}
}
