/*
 * Describes a group in a meta schema. It holds an ordered list of child meta nodes looked up by
 * name, and a flag telling whether unknown children are allowed. findNode walks a path down
 * through nested groups, and createData builds a DataGroupNode tree that mirrors the schema. The
 * shorter constructors set allowUnknown to true and readOnly to false.
 */
package no.fenreza.lib.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaGroupNode extends MetaNode implements Iterable<MetaNode> {
	List<MetaNode> childNodes = new ArrayList<MetaNode>();
	final boolean allowUnknown;
	
	public MetaGroupNode(String name) {
		super(name, CARD_ONE, false);
		this.allowUnknown=true;
	}
	public MetaGroupNode(String name, int cardinality) {
		super(name, cardinality, false);
		this.allowUnknown=true;
	}
	public MetaGroupNode(String name, int cardinality, boolean readOnly, boolean allowUnknown) {
		super(name, cardinality, readOnly);
		this.allowUnknown=allowUnknown;
	}
	public boolean isAllowUnknown() {
		return allowUnknown;
	}
	public Iterator<MetaNode> iterator() {
		return childNodes.iterator();
	}
	/**
	 * A child with the same name is replaced at its position; otherwise the node is appended.
	 * Returning this allows chained calls.
	 */
	public MetaGroupNode putNode(MetaNode node) {
		for (int i=0; i<childNodes.size(); i++) {
			if (childNodes.get(i).name.equals(node.name)) {
				childNodes.set(i, node);
				return this;
			}
		}
		childNodes.add(node);
		return this;
	}
	public MetaNode getNode(String nodeName) {
		for (MetaNode n:childNodes) {
			if (n.name.equals(nodeName))
				return n;
		}
		return null;
	}
	/**
	 * The walk stops when a name is missing, which gives null, or when a non-group node is
	 * reached; in that case that node is returned even if path segments remain.
	 */
	public MetaNode findNode(String path) {
		DataPath dp = new DataPath(path);
		MetaNode m = null;
		MetaGroupNode parent = this;
		while (dp.moreLeft() && parent!=null) {
			m = parent.getNode(dp.getFrontName());
			if (m instanceof MetaGroupNode)
				parent = (MetaGroupNode)m;
			else
				parent=null;
		}
		return m;
	}
	/**
	 * Works on the caller's DataPath instance instead of building a new one.
	 */
	public MetaNode findNode(DataPath path) {
		MetaNode m = null;
		MetaGroupNode parent = this;
		while (path.moreLeft() && parent!=null) {
			m = parent.getNode(path.getFrontName());
			if (m instanceof MetaGroupNode)
				parent = (MetaGroupNode)m;
			else
				parent=null;
		}
		return m;
	}
	public MetaNode removeNode(String nodeName) {
		for (int i=0; i<childNodes.size(); i++) {
			if (childNodes.get(i).name.equals(nodeName))
			    return childNodes.remove(i);
		}
		return null;
	}
	public int numberOfChildren() {
		return childNodes.size();
	}
	// Utility method to create empty DataNode
	public DataGroupNode createData(boolean createAll) {
		DataGroupNode result = new DataGroupNode(this);
		for (MetaNode m:childNodes) {
			m.createData(result, createAll);
		}
		return result;
	}
	public void createData(DataGroupNode parent, boolean createAll) {
		// A child group is built only if it is required or createAll is set, and it is attached
		// with addNodeRaw.
		if (this.isRequired() || createAll) {
			DataGroupNode group = new DataGroupNode(this);
			for (MetaNode m:childNodes) {
				m.createData(group, createAll);
			}
			parent.addNodeRaw(group);
		}
	}
}
