/*
 * Sets a single value, a list of values, or a value at a path beneath a DataGroupNode, run as a
 * DataHandle.Transaction through execute. execute chooses a route from the key and value. Keys
 * holding "/" or "[" go to setPathImpl, which walks the path and creates missing group nodes, then
 * ends in setValueImpl or setValuesImpl at the last segment. Collections go to setValuesImpl, and
 * any other value goes to setValueImpl. Each route returns whether data changed, and throws
 * DataRestrictionException when a value would land in a group node or when meta data forbids the
 * change.
 */
package no.fenreza.lib.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SetValueTransaction implements DataHandle.Transaction {
	final DataGroupNode target;
	final String key;
	final Object value;
	/**
	 * Passed on to node changes as their internal marker; when true, the read-only checks in
	 * setValuesImpl and setPathImpl are skipped.
	 */
	boolean internal = false;
		
	
	public SetValueTransaction(DataGroupNode target, String path, Object value) {
		this.target = target;
		this.key = path;
		this.value = value;
	}

	@Override
	public boolean execute() {
		// A "/" or "[" anywhere makes the key a path, so "a/b" and "item[2]" are walked, while
		// "name" is treated as a direct child name.
		if (key.contains("/") || key.contains("["))
			return setPathImpl(target, new DataPath(key), value);
		else if (value != null && value instanceof Collection<?>)
			return setValuesImpl(target, key, (Collection<?>) value);
		else
			return setValueImpl(target, key, null, value);
	}


	
	/**
	 * Returns true when a node was added or several were collapsed into one, and the node's own
	 * modified state when a single node was updated. It returns false when nothing matched a given
	 * predicate, since a predicate cannot create a node.
	 */
	boolean setValueImpl(DataGroupNode target, String name, DataPredicate pred, Object value) {
		List<DataNode> nodes = target.getChildNodes(name, pred);
		if (nodes.size() == 0) {
			// If no nodes: create and add new value node
			if (pred == null) {
				target.addNode(new DataValueNode(name, value), internal);
				return true;
			}
		} else if (nodes.size() == 1) {
			// If single value node: replace value
			DataValueNode n = nodes.get(0).getValueNode(null);
			if (n != null) {
				n.setValue(value, internal);
				// The result is the node's modified state after setValue, not a fixed true.
				return n.isModified();
			}
			throw new DataRestrictionException("Attempt to set value in group node");
		} else {
			// If multiple nodes, first confirm there are no group nodes
			// (since we will delete all and recreate single)
			for (DataNode n: nodes) {
				if (n.getGroupNode(null) != null) {
					throw new DataRestrictionException("Attempt to set value in group node");
				}
			}

			// Then delete all and recreate value with same name
			target.removeNodes(name, null, internal);
			target.addNode(new DataValueNode(name, value), internal);
			return true;
		}
		
		return false;
	}


	
	/**
	 * Makes the children named name hold exactly the given values, in iteration order. If meta
	 * data names this child, it must be a multiple MetaItemNode. When that entry has a type, each
	 * non-null value's class must equal its DataClass exactly, so subclasses are rejected.
	 */
	boolean setValuesImpl(DataGroupNode target, String name, Collection<?> values) {
		if (target.meta != null && target.meta.readOnly && !internal)
			throw new DataRestrictionException("Attempt to modify read-only DataNode");
		
		// Confirm that there are no group nodes with this name
		List<DataNode> nodes = target.getChildNodes(name, null);
		for (DataNode n: nodes) {
			if (n.getGroupNode(null) != null) {
				throw new DataRestrictionException("Attempt to set value in group node");
			}
		}

		// Confirm compatibility with metadata
		MetaNode m = target.meta != null ? target.meta.getNode(name) : null;
		if (m != null) {
			if (!m.isMultiple() || !(m instanceof MetaItemNode))
				throw new DataRestrictionException("Incompatible meta data");
			if (m.readOnly && !internal)
				throw new DataRestrictionException("Attempt to modify read-only DataNode");
						
			MetaItemNode min = (MetaItemNode) m;
			if (min.type != null) {
				for (Object o: values) {
					if (o != null && min.getDataType().DataClass != o.getClass())
						throw new DataRestrictionException("Data type is incompatible");
				}
			}
		}

		// When the counts match, values are written into the existing nodes pairwise, keeping the
		// nodes. For example, two nodes and a two-item list give true if either node changed.
		if (nodes.size() == values.size()) {
			Iterator<?> it = values.iterator();
			boolean mod = false;
			for (int i = 0; i < nodes.size(); ++i) {
				DataValueNode val = nodes.get(i).getValueNode(null);
				val.setValue(it.next(), internal);
				if (val.isModified())
					mod = true;
			}
			return mod;			
		} else {
			// When the counts differ, every same-named node is dropped and one node is added per
			// value. The removal always passes true as its internal flag, while the additions use
			// the field. The result is the group's modified flag.
			target.removeNodes(name, null, true);
			for (Object o: values)
				target.addNode(new DataValueNode(name, o), internal);
			
			return target.isModified();
		}
	}
	

	
	/**
	 * Reads the front segment of path, a name plus an optional predicate. On the last segment it
	 * hands off to setValueImpl, or to setValuesImpl, which ignores the predicate. Otherwise it
	 * recurses into each matching group child and returns true if any branch changed or a group
	 * was created.
	 */
	boolean setPathImpl(DataGroupNode target, DataPath path, Object value) {
		String frontName = path.getFrontName();
		String pred = path.getFrontPredicate();
		DataPredicate predObj = pred == null ? null : new DataPredicate(pred);
		if (!path.moreLeft()) {
			if (value != null && value instanceof Collection<?>)
				return setValuesImpl(target, frontName, (Collection<?>) value);
			else
				return setValueImpl(target, frontName, predObj, value);
		}
		
		List<DataNode> children = target.getChildNodes(frontName, predObj);
		if (children.size() == 0) {
			// Groups are created only for plain names, so "a[2]/b" with no matching "a" stops here
			// with false.
			if (pred != null)
				return false;
			
			if (target.meta != null && target.meta.readOnly && !internal)
				throw new DataRestrictionException("Attempt to modify read-only DataNode");
			
			DataGroupNode newNode;
			// The new group takes the parent meta entry of that name. Unknown names are allowed
			// only when there is no meta data or allowUnknown is set, and a MetaItemNode entry
			// reserves the name for values.
			MetaNode m = target.meta == null ? null : target.meta.getNode(frontName);
			if (m == null) {
				if (target.meta != null && !target.meta.allowUnknown)
					throw new DataRestrictionException("Only nodes named by meta-data are allowed");
				
				newNode = new DataGroupNode(frontName);
			} else if (m instanceof MetaItemNode)
				throw new DataRestrictionException("Attempt to set group in value node");
			else
				newNode = new DataGroupNode((MetaGroupNode) m);
			
			// The group is appended directly to childNodes and both nodes are flagged modified,
			// then it is filled by recursion. True is returned whatever that recursion reports.
			newNode.setModified(true);
			target.childNodes.add(newNode);
			target.modified = true;
			
			setPathImpl(newNode, path, value);
			return true;
		}
		
		boolean mod = false;
		for (DataNode n: children) {
			DataGroupNode group = n.getGroupNode(null);
			if (group == null)
				throw new DataRestrictionException("Attempt to set group in value node");
			// Each child gets its own clone of the path, so sibling branches do not share one
			// DataPath object.
			if (setPathImpl(group, path.clonePath(), value))
				mod = true;
		}
		return mod;
	}
}
