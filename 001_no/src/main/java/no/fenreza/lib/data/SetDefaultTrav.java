package no.fenreza.lib.data;

import java.util.Iterator;
import java.util.List;

/**
 * Traverser to set missing values to their default values according to metadata. Metadata 
 * specifies if the value is required - if so, it will be set. Note that only MetaItemNode
 * nodes can assign default values, but MetaGroupNode will create child nodes from its 
 * specification if the child is required.
 * <br>Warning: this may create recursive structures if an entire branch is optional or required
 * with no element(s) in it.
 */
public class SetDefaultTrav implements DataNode.Traverser {

	@Override
	public boolean enterGroup(DataGroupNode node) {
		// Without metadata nothing can be checked or added, so the group is left as it is and
		// traversal goes on.
		if(node.meta == null) return true;
		for(MetaNode m : node.meta.childNodes) {
			int count = node.childNodes(m.name);
			// This also applies to multiple members: three children named x become zero and are
			// then recreated from the metadata.
			if(count > 1) { // erroneous several-of-one -> reduce to zero
				node.removeNodes(m.name, null, true); // remove all
				count = 0;
			}
			if(m instanceof MetaGroupNode) {
				if(m.isRequired() && count == 0) {
					m.createData(node, false);
					node.modified = true;
				}
				else if(!m.isRequired() && count == 1) {
					node.removeNodes(m.name, null, true);
				}
			}
			else {
				Object def = ((MetaItemNode)m).defaultValue;
				// An absent item is created when it is required or has a default. A present item
				// that is optional and has no default is removed.
				if(count == 0 && (m.isRequired() || def != null)) {
					m.createData(node, false);
					node.modified = true;
				}
				else if(count > 0 && !m.isRequired() && def == null) {
					node.removeNodes(m.name, null, true);
				}
			}
		}
		// remove any child without matching meta
		Iterator<DataNode> it = node.childNodes.iterator();
		while(it.hasNext()) {
			DataNode n = it.next();
			if(n.getMetaNode() == null) {
				it.remove();
				node.modified = true;
			}
		}
		return true;
	}

	@Override
	public boolean exitGroup(DataGroupNode node) {
		return true;
	}

	@Override
	public boolean processItem(DataValueNode item) {
		// Every item with metadata is reset to its default. A null default sets null, while List
		// defaults are skipped because createData already split them.
		if(item.meta != null && (item.meta.defaultValue == null || 
				(item.meta.defaultValue instanceof List) == false)) 
		{
			item.setValue(item.meta.defaultValue, true);
		}
		return true;
	}

}
