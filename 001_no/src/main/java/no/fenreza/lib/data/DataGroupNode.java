/*
 * Holds an ordered list of child DataNodes, optionally bound to a MetaGroupNode that says which
 * child names are allowed, whether a name may repeat or must be present, and whether the group is
 * read-only. Adding nodes, removing nodes and attaching meta enforce these rules and throw
 * DataRestrictionException on a violation. Each change sets the modified flag, which
 * updateModified gathers upward and cloneNode can use to copy only changed parts. Path lookups
 * take one DataPath step per level, filter children by name and by a DataPredicate that is either
 * an expression or a 1-based index, and recurse on a cloned path.
 */
package no.fenreza.lib.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataGroupNode extends DataNode {

	 /**
	  * Insertion order is kept, and repeated names are allowed unless the meta forbids them.
	  */
	 List<DataNode> childNodes;
	 MetaGroupNode meta = null;

	public DataGroupNode(){
		super("");
		childNodes = new ArrayList<DataNode>();
	}

	public DataGroupNode(String name){
		super(name);
		childNodes = new ArrayList<DataNode>();
	}

	public DataGroupNode(MetaGroupNode meta){
		super(meta.name);
		this.meta = meta;
		childNodes = new ArrayList<DataNode>();
	}

	@Override
	public MetaNode getMetaNode() {
		return meta;
	}
	
	/**
	 * The loop has no break, so every child refreshes its own flag. This method only ever sets
	 * modified to true; only setModified can clear it.
	 */
	public boolean updateModified(){
		for (DataNode node : childNodes){
			if (node.updateModified()){
				modified = true;
			}
		}
		return modified;
	}

	public boolean isValid(){
		if (meta != null){
			// Loop through all childnodes and stop when determined that this node is not valid
			for (int i = 0; i < meta.childNodes.size(); i++) {
				MetaNode m = meta.childNodes.get(i);
				// Zero-or-more children can be neither missing nor too many, so counting them is
				// skipped.
				if (m.cardinality == MetaNode.CARD_ZERO_OR_MORE) {
					// nodes with this cardinality are not checked
					continue;
				}
				
				int count = childNodes(m.name);
				if (m.isRequired() && count == 0) {
					return false;
				}
				// For example, two "phone" children where the meta for "phone" is not multiple
				// make the group invalid.
				if (count > 1 && !m.isMultiple()) {
					return false;
				}
			}
		}
		// Check that all child nodes are valid
		for (DataNode node : childNodes){
			if (!node.isValid()){
				return false;
			}
		}
		return true;
	}
	
	public boolean process(Traverser t) {
		boolean more = t.enterGroup(this);
		// more is checked before each child. A false from enterGroup skips all children and
		// exitGroup, and a false from any child stops its later siblings and skips exitGroup.
		for (int i = 0; more && i < childNodes.size(); i++) {
			more = childNodes.get(i).process(t);
		}
		if (more)
			more = t.exitGroup(this);
		return more;
	}
	
	public String toString(){
		return name + "[" + childNodes.size() + "]";
	}
	
	/**
	 * With modifiedOnly, a multi-valued name is copied all or nothing: if any node with that name
	 * is modified, all of them are cloned in full. A single-valued child is cloned recursively
	 * only if it is modified. Cloned children never keep meta; only the top copy can.
	 */
	public DataNode cloneNode(String newName, boolean modifiedOnly, boolean keepMeta){
		if (newName == null) {
			// use the same name as this node
			newName = name;
		}
		DataGroupNode cloned = new DataGroupNode(newName);
		if (!modifiedOnly){
			for (DataNode n : childNodes){
				cloned.childNodes.add(n.cloneNode(null,false,false));
			}
		}else{
			MetaNode met;
			Set<String> childNames = new HashSet<String>();
			List<DataNode> array;
			for (DataNode n : childNodes){
				if (childNames.contains(n.name)){
					// childNode with same name as n has been handled in a previous loop
					continue;
				}
				met = meta == null ? null : meta.getNode(n.name);
				array = getChildNodes(n.name, null);
				// A name counts as multi-valued if it occurs more than once or the meta allows
				// several. For example, two "tel" children with one modified copies both.
				if (array.size() > 1 || (met != null && met.isMultiple())){
					// this node is multi-valued
					boolean mod = false;
					for (DataNode m : array){
						if (m.modified){
							mod = true;
						}
					}
					if (mod){
						for (DataNode m : array){
							// clone all childNodes
							cloned.childNodes.add(m.cloneNode(null,false,false));
						}
					}
					// Only multi-valued names are recorded, because a single-valued name occurs
					// once and cannot be met again.
					childNames.add(n.name);
				} else{
					if (n.modified){
						cloned.childNodes.add(n.cloneNode(null,true,false));
					}
				}
			}
		}
		if (keepMeta) {
			cloned.setMetaImpl(this.meta);
		}
		return cloned;
	}

	public boolean contains(DataPredicate predicate) {
		String frontId = predicate.getFrontPathName();
		// Only children named by the predicate's front path step are tested. Each gets a fresh
		// clone of the predicate, and the first true result ends the search.
		if(frontId == null || frontId.equals("")){
			return false;
		}else{
			boolean result = false;
			for (int c = 0;c < childNodes.size(); c++) {
				DataNode node = childNodes.get(c);
				if (frontId.equals(node.name)) {
					result = node.contains(predicate.clonePredicate());
					if (result) {
						return true;
					}
				}
			}
			return false;
		}

	}

	public List<DataNode> getChildNodes(String nodeName, DataPredicate predicate){
		int i = 0;
		List<DataNode> result = new ArrayList<DataNode>();
		for (DataNode node : childNodes){
		    // A null nodeName matches every child.
		    if (nodeName != null && !nodeName.equals(node.name)) {
		        continue;
		    }
			if (predicate == null) {
				// no predicate, just goahead
				result.add(node);
			}else if (predicate.hasExpression()) {
				// check if node contains the attribute
				if (node.contains(predicate.clonePredicate())) {
					result.add(node);
				}
			} else if(predicate.getIndex() > 0) {
				// no expression (ordinary predicate)
				i++;
				if (predicate.getIndex() == i) {
					result.add(node);
				}
			}
			
			
		}
		return result;
	}

	public void getNodes(List<DataNode> result, DataPath path){
	    String frontName = path.getFrontName();
		String pred = path.getFrontPredicate();
		List<DataNode> children;
		if (pred == null || pred.equals("")) {
			children = getChildNodes(frontName, null);
		}else {
			children = getChildNodes(frontName, new DataPredicate(pred));
		}
		for (DataNode dn : children) {
			// When no path steps remain, the matches are the results. Otherwise each match
			// recurses on its own clone, so every sibling starts from the same remaining path.
			if (!path.moreLeft()) {
				result.add(dn);
			} 
			else {
			    dn.getNodes(result, path.clonePath());
			}
		}
	}
	
	public DataValueNode getValueNode(String name){
		if (name != null) {
			for (DataNode node : childNodes) {
				if (node.name.equals(name)) {
					// Only the first child with this name is asked, with null meaning that child
					// itself.
					return node.getValueNode(null);
				}
			}
		}
		return null;
	}

    public DataGroupNode getGroupNode(String name){
        // name == null means this DataGroupNode
        if(name == null) {
            return this;
        }
        for (DataNode node : childNodes) {
            if (node.name.equals(name)) {
                return node.getGroupNode(null);
            }
        }
        return null;
    }
	
    /**
     * Skips the meta checks, the read-only check and the modified flags that addNode applies.
     */
    public DataGroupNode addNodeRaw(DataNode node){
        childNodes.add(node);
        return this;
    }
    
    public void addNode(DataNode node){
        addNode(node, false);
    }
    
    public void addNode(DataNode node, boolean internal){
        // Only nodes without meta are accepted, because this group assigns the child's meta itself
        // further down.
        if (node.getMetaNode() != null)
           throw new DataRestrictionException("Can't add DataNode which has meta-data");

        if (meta == null){
        	// meta is null so we can't check for multiple or allowUnknown
            childNodes.add(node);
            node.setModified(true);
            modified = true;
        }else{
            // internal lets the group's own code change a read-only node.
            if (meta.readOnly && !internal)
               throw new DataRestrictionException("Attempt to modify read-only DataNode");

            MetaNode m = meta.getNode(node.getName());
            if (m == null){
            	// the node isn't defined by the meta-data
            	if(meta.allowUnknown){
            		// unknown nodes is allowed so goahead and add the node
                    childNodes.add(node);
                    node.setModified(true);
                    modified = true;
            	}
            	else{
            		throw new DataRestrictionException("Only nodes named by meta-data are allowed");
            	}
                // Unknown nodes are added without meta.
                return;
            }
            if (!m.isMultiple() && childNodes(node.name) > 0){
                throw new DataRestrictionException("Already has child node with this name");
            }
            node.setMetaImpl(m);
            childNodes.add(node);
            node.setModified(true);
            modified = true;
        }
    }
    
    public void removeNodes(String name, DataPredicate predicate){
        removeNodes(name, predicate, false);
    }
    
    public void removeNodes(String name, DataPredicate pred, boolean internal){
	    // Matches children the same way as getChildNodes. Iterator.remove allows removal during
	    // the loop, and an index predicate removes at most one node, because i counts each name
	    // match whether or not it is removed.
	    if (meta != null && meta.readOnly && !internal)
	       throw new DataRestrictionException("Attempt to modify read-only DataNode");
	    Iterator<DataNode> it = childNodes.iterator();
		int i = 0;
		while (it.hasNext()){
		    DataNode dn = it.next();
		    if (name == null || dn.name.equals(name)) 
				if (pred == null){
				    it.remove();
				    modified = true;
				}  else if (pred.hasExpression()) {
				    if (dn.contains(pred.clonePredicate())) { 
				    it.remove(); 
				    modified = true; 
				    }
				} else if (pred.getIndex() > 0) {
				    i++;
				    if (pred.getIndex() == i) {
				        it.remove();
				        modified = true;
				    }
				}
		}
	}

    public int childNodes(){
        return childNodes.size();
    }
    
    public int childNodes(String nodeName) {
    	int i=0;
    	for (DataNode n : childNodes) {
        	if (n.name.equals(nodeName)) {
        		i++;
        	}
    	}
    	return i;
    }

    /**
     * Returns null for an index outside the list rather than throwing.
     */
    public DataNode getChildNode(int index){
    	if (index >= 0 && index < childNodes.size()){
    		return childNodes.get(index);
    	}
    	return null;
    }
    
    public List<DataNode> getNodes(String path){
		List<DataNode> result = new ArrayList<DataNode>();
		if (path != null && path.length() > 0) {
			getNodes(result, new DataPath(path));
		}
	   return result;
	}

    /**
     * Unlike updateModified, this sets or clears the flag on the whole subtree.
     */
    void setModified(boolean mod){
        modified = mod;    
        for (DataNode node : childNodes) {
            node.setModified(mod);
        }
    }
    
    /**
     * Null detaches meta from the whole subtree. Otherwise, each child whose name the meta knows
     * gets that MetaNode, and unknown children get null if allowed or cause an exception. Repeated
     * names are checked only after the children have received their meta, and this.meta is set
     * last, once every check has passed.
     */
    void setMetaImpl(MetaNode meta) {
        if (meta == null){
        	// its impossible to check for multiple and unknown nodes if meta is null
            for (DataNode n : childNodes){
                n.setMetaImpl(null);
            }
            this.meta = null;
        }else{
            if (!(meta instanceof MetaGroupNode)){
                throw new DataRestrictionException("Attempt to set value in group node");
            }
            MetaGroupNode mgn = (MetaGroupNode)meta;
            
            for (Iterator<DataNode> it = childNodes.iterator(); it.hasNext();) {
            	DataNode n = it.next();
                MetaNode mn = mgn.getNode(n.name);
                if(mgn.allowUnknown || mn != null) 
                    n.setMetaImpl(mn);
                else
                    throw new DataRestrictionException("Only nodes named by meta-data are allowed");
			}
			
			// check for multiple nodes which aren't allowed to have multiple values according to the meta-data
            for (MetaNode m : mgn.childNodes){
                int count = childNodes(m.name);
            	if (!m.isMultiple() && count > 1) {
            		throw new DataRestrictionException("Has multiple nodes where meta only allows one");
            	}
        	}
            this.meta = mgn;
        }
    }
    
} // End class DataGroupNode
