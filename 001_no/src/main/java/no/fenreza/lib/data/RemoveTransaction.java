package no.fenreza.lib.data;

import java.util.List;

/**
 * A DataHandle transaction that removes an element of specified path below the target context.
 *
 */
public class RemoveTransaction implements DataHandle.Transaction {
	
	final DataGroupNode target;
	final String key;
	/**
	 * Always false here, and it is passed unchanged to every removeNodes call.
	 */
	boolean internal = false;
	
	public RemoveTransaction(DataGroupNode target, String path) {
		this.target = target;
		key = path;
	}
	
	@Override
	public boolean execute() {
		
		// A plain name such as "x" needs no parsing. Text like "a/b" or "x[...]" goes through
		// DataPath.
		if(!key.contains("/") && !key.contains("[")) { // simple remove, just obey the limits
			target.removeNodes(key, null, internal);
			return target.isModified();
		}

		// we're dealing with compound path, which needs to remove all matching entities.
		
		return removePathImpl(target, new DataPath(key));
	}
	
	/**
	 * Descend childnodes on path down to the leafname. Group node allows remove of entire groups,
	 * so we don't need to return the current depth - if the leafname is specified for a child
	 * whose child is removed, only the childnode will be removed by 'normal' procedure.
	 * 
	 * @param target
	 * @param path
	 * @return true if any node below target was modified
	 */
	boolean removePathImpl(DataGroupNode target, DataPath path) {
		
		String frontName = path.getFrontName();
		String pred = path.getFrontPredicate();
		
		DataPredicate predicate = null;
		// An empty predicate such as "x[]" is treated as no predicate.
		if(pred != null && !pred.equals("")) predicate = new DataPredicate(pred);
		
		if(path.moreLeft()) { // descend into all matching child groups
			List<DataNode> children = target.getChildNodes(frontName, predicate);
			boolean mod = false;
			// Every matching child is searched, so "a/b" removes b under every a, not just the
			// first. Children that aren't groups are skipped.
			for(DataNode n : children) {
				DataGroupNode group = n.getGroupNode(null);
				if(group != null && removePathImpl(group, path.clonePath())) {
					mod = true;
				}
			}
			return mod;
		}
		else {
			target.removeNodes(frontName, predicate, internal);
			return target.isModified();
		}
	}

}
