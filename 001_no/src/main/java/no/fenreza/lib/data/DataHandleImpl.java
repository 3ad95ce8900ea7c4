/*
 * Wraps zero or more DataNode objects behind a cursor, so callers can read values, step through a
 * node list and edit the current node through the DataHandle interface. The contextNodes array is
 * fixed at construction, and index points at the current node. An index of -1 means there is no
 * node, either because the handle is empty or because stepping ran past the end, and nearly every
 * method checks for this first. Path lookups go through getDataNodes and getValueNode. Editing
 * methods act on the current node's group and then call updateModified on that node.
 */
package no.fenreza.lib.data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * DataHandle implementation class. Backed by a list of 1 or more DataNode nodes
 * which may be looped over transparently.
 */
public class DataHandleImpl implements DataHandle
{
    /**
     * Null when the handle was built empty; otherwise holds at least one node, so a non-null array
     * never has length 0.
     */
    protected final DataNode[] contextNodes;
    /**
     * Ranges from -1 to contextNodes.length - 1, where -1 stands for no current node.
     */
    protected int index;

    /**
     * Create a new empty DataHandle
     */
    public DataHandleImpl()
    {
        // Leaves the handle empty, so hasNode is false, getNode returns null and the value getters
        // throw or fall back to their defaults.
        this.contextNodes = null;
        this.index = -1;
    }

    /**
     * Create a new DataHandle for DataNode
     * 
     * @param node
     *            DataNode to manage
     */
    public DataHandleImpl(DataNode node)
    {
        this.contextNodes = new DataNode[1];
        this.contextNodes[0] = node;
        this.index = 0;
    }

    /**
     * Create a new DataHandle backed by List of DataNodes
     * 
     * @param nodes
     *            list of DataNodes
     */
    public DataHandleImpl(List<DataNode> nodes)
    {
        // An empty list produces the same state as the no-argument constructor, which is why
        // totalNodes must test for a null array rather than read a length.
        if (nodes.size() == 0)
        {
            this.contextNodes = null;
            this.index = -1;
        }
        else
        {
            // The list is copied into a new array, so later additions to the caller's list do not
            // reach this handle.
            this.contextNodes = nodes.toArray(new DataNode[nodes.size()]);
            this.index = 0;
        }
    }

    @Override
    public boolean hasNode()
    {
        return index >= 0;
    }

    @Override
    public int totalNodes()
    {
        if (this.contextNodes == null)
            return 0;
        return contextNodes.length;
    }

    /**
     * Once the cursor steps past the last node, index becomes -1 and further calls keep returning
     * false until resetNode is called. With two nodes: index 0 goes to 1 and returns true, then 1
     * goes to 2, which is reset to -1, and the call returns false.
     */
    @Override
    public boolean nextNode()
    {
        if (index < 0)
            return false;
        index++;
        if (index >= contextNodes.length)
        {
            index = -1;
            return false;
        }
        return true;
    }

    /**
     * Rewinds to the first node after nextNode has run off the end; an empty handle stays at -1.
     */
    @Override
    public void resetNode()
    {
        if (contextNodes != null)
            index = 0;
        else
            index = -1;
    }

    @Override
    public DataNode getNode()
    {
        if (index < 0)
            return null;
        return contextNodes[index];
    }

    @Override
    public String getName()
    {
        if (index >= 0)
            return contextNodes[index].name;
        else
            return null;
    }

    /**
     * The current node counts as a value node when getValueNode(null) returns a non-null node, the
     * same test setValue uses before writing.
     */
    @Override
    public boolean isValueNode()
    {
        if (index >= 0)
            return (contextNodes[index].getValueNode(null) != null);
        else
            return false;
    }

    @Override
    public boolean isValid()
    {
        if (index >= 0)
            return contextNodes[index].isValid();
        else
            return false;
    }

    /**
     * Resolves the path from the current node only, not from every node in the handle. A path with
     * no matches gives an empty list, so the new handle is empty.
     */
    @Override
    public DataHandle getDataHandle(String path)
    {
        List<DataNode> nodes = getDataNodes(path);
        return new DataHandleImpl(nodes);
    }

    /**
     * With allNodes set and more than one node, all nodes are wrapped in a fresh DataGroupNode so
     * the serializer writes one group. Otherwise only the current node is written, and only if it
     * is a group node. A single-node handle therefore takes the second branch even when allNodes
     * is true, and an empty or exhausted handle writes nothing.
     */
    @Override
    public void serialize(DataSerializer ds, OutputStream os, boolean allNodes) throws IOException
    {
        if (this.contextNodes != null)
        {
            DataGroupNode group = null;
            if (allNodes && contextNodes.length > 1)
            {
                group = new DataGroupNode();
                for (int i = 0; i < contextNodes.length; i++)
                    group.addNode(contextNodes[i]);
            }
            else if (index >= 0)
                group = contextNodes[index].getGroupNode(null);

            if (group != null)
                ds.serialize(group, os);
        }

    }
    
    @Override
    public List<DataNode> getClonedNodes(String path, boolean modifiedOnly)
    {
        List<DataNode> nodes = getDataNodes(path);
        List<DataNode> result = new ArrayList<DataNode>(nodes.size());
        
        // In modifiedOnly mode, null (not an empty list) is returned when none of the matched
        // nodes has its modified flag set. If at least one is modified, every match is cloned, and
        // modifiedOnly is passed on to cloneNode.
        if(modifiedOnly)
        {
            boolean mod = false;
            for(DataNode n : nodes)
            {
                if(n.modified)
                    mod = true;
            }
            
            if(! mod)
                return null;
        }
        
        for(DataNode n : nodes)
        {
            // Clones keep their own names and are made with keepMeta false.
            result.add(n.cloneNode(null, modifiedOnly, false));
        }
        
        
        return result;
    }


    /*
     * Helper methods
     */
    /**
     * Helper method to find ValueNode of specified name or null if not found
     * Returns first node if more than one is found
     */
    protected DataValueNode getValueNode(String path)
    {
        if (index < 0)
            return null;

        // A null path means the current node itself. A path containing '/' or '[' is parsed as a
        // DataPath and walked from the current node, and a plain name is looked up as a direct
        // child. For example, "a/b" or "a[x=1]" is walked, while "a" goes to getValueNode("a").
        if (path == null)
            return contextNodes[index].getValueNode(null);
        else if (path.contains("/") || path.contains("["))
        {
            List<DataNode> list = new ArrayList<DataNode>();
            contextNodes[index].getNodes(list, new DataPath(path));

            // Only the first match is considered, so if it is a group node the result is null even
            // when a later match is a value node.
            return (list.size() > 0) ? list.get(0).getValueNode(null) : null;
        }
        else
            return contextNodes[index].getValueNode(path);

    }

    /**
     * Applies the same three-way choice as getValueNode but returns every match. A null path gives
     * a list holding just the current node, and an empty handle gives an empty list.
     */
    protected List<DataNode> getDataNodes(String path)
    {
        List<DataNode> nodes = new ArrayList<DataNode>();
        if (index >= 0)
        {
            if (path == null)
                nodes.add(contextNodes[index]);
            else if (path.contains("/") || path.contains("["))
            {
                contextNodes[index].getNodes(nodes, new DataPath(path));
            }
            else
                nodes = contextNodes[index].getChildNodes(path, null);

        }

        return nodes;
    }

    /**
     * No subscribers are kept, so all four subscriber methods throw UnsupportedOperationException.
     */
    @Override
    public void addDataSubscriber(String path, DataUpdateSubscriber sub)
    {
        throw new UnsupportedOperationException("DataHandle doesn't support Subscribers");
    }

    @Override
    public void addDataSubscriber(String path, String subPath, String predicate, DataUpdateSubscriber sub)
    {
        throw new UnsupportedOperationException("DataHandle doesn't support Subscribers");
    }

    @Override
    public void removeDataSubscriber(String path, DataUpdateSubscriber sub)
    {
        throw new UnsupportedOperationException("DataHandle doesn't support Subscribers");
    }

    @Override
    public void removeDataSubscriber(DataUpdateSubscriber sub)
    {
        throw new UnsupportedOperationException("DataHandle doesn't support Subscribers");
    }

    /**
     * Transactions are not tracked. This method always reports false, and the start, commit and
     * cancel methods have no effect, so edits through this handle apply at once.
     */
    @Override
    public boolean hasOpenTransaction()
    {
        return false;
    }

    @Override
    public void startTransaction(DataUpdateSubscriber owner, TransactionCommitCallback callback)
    {
        // Does nothing
    }

    @Override
    public void startTransaction()
    {
        // Does nothing

    }

    @Override
    public void commitTransaction()
    {
        // Does nothing
    }

    @Override
    public void cancelTransaction()
    {
        // Does nothing

    }

    /**
     * A null path writes into the current node, which must be a value node. A non-null path
     * requires a group node and goes through a SetValueTransaction. The two failures raise
     * different exception types.
     */
    @Override
    public void setValue(String path, Object value)
    {
        if (index < 0)
            throw new TransactionException("DataHandle node is null");

        if (path == null)
        {
            DataValueNode n = contextNodes[index].getValueNode(null);
            if (n == null)
                throw new TransactionException("DataHandle node is DataGroupNode");

            n.setValue(value);
        }
        else
        {
            DataGroupNode group = contextNodes[index].getGroupNode(null);
            if (group == null)
                throw new DataRestrictionException("DataHandle node is DataValueNode");

            SetValueTransaction trans = new SetValueTransaction(group, path, value);
            trans.execute();
            // Refreshes the current node's modified flag after a change made below it; the
            // null-path branch above does not call this.
            contextNodes[index].updateModified();
        }
    }

    /**
     * Requires the current node to be a group; the removal runs as a RemoveTransaction, followed
     * by a modified-flag refresh.
     */
    @Override
    public void removeValue(String path)
    {
        if (index < 0)
            throw new TransactionException("DataHandle node is null");

        DataGroupNode group = contextNodes[index].getGroupNode(null);
        if (group == null)
            throw new DataRestrictionException("DataHandle node is DataValueNode");
        
        RemoveTransaction trans = new RemoveTransaction(group, path);
        trans.execute();
        contextNodes[index].updateModified();
    }

    @Override
    public void addNode(DataNode newNode)
    {
        if (index < 0)
            throw new TransactionException("DataHandle node is null");

        DataGroupNode group = contextNodes[index].getGroupNode(null);
        if (group == null)
            throw new DataRestrictionException("DataHandle node is DataValueNode");
        
        // Unlike the other edits, the node is added directly on the group rather than through a
        // transaction object.
        group.addNode(newNode, false);
        contextNodes[index].updateModified();
    }

    @Override
    public void mergeNode(DataNode newNode)
    {
        if (index < 0)
            throw new TransactionException("DataHandle node is null");

        DataGroupNode group = contextNodes[index].getGroupNode(null);
        if (group == null)
            throw new DataRestrictionException("DataHandle node is DataValueNode");
        
        // Merging is delegated to MergeTransaction against the current group node.
        MergeTransaction trans = new MergeTransaction(group, newNode);
        trans.execute();
        contextNodes[index].updateModified();
    }

    @Override
    public void changeName(String nodeName, String predicate, String newName)
    {
        if (index < 0)
            throw new TransactionException("DataHandle node is null");
        
        DataGroupNode group = contextNodes[index].getGroupNode(null);
        if (group == null)
            throw new DataRestrictionException("DataHandle node is DataValueNode");
        
        DataPredicate pred = (predicate == null) ? null : new DataPredicate(predicate);
        
        // The matches are collected before removeNodes discards them, because their clones are
        // re-added under the new name.
        List<DataNode> nodes = group.getChildNodes(nodeName, pred); 
        if(nodes.size() > 0)
        {
            // Only the first match is checked for a MetaNode before anything is changed.
            if(nodes.get(0).getMetaNode() != null)
                throw new DataRestrictionException("Can't change name of node which has MetaNode");
                    
            // getChildNodes moved the predicate's path cursor forward, so it must be rewound for
            // removeNodes to evaluate the same predicate from the start and remove the same nodes.
            if(pred != null)
                pred.reset();  //Need to reset predicate path
            
            // The rename is done by removing the nodes and adding clones, because DataNode.name is
            // final and cannot be changed in place.
            group.removeNodes(nodeName, pred, false);
            for(DataNode n : nodes)
                group.addNode(n.cloneNode(newName, false, false), false);
            
            contextNodes[index].updateModified();
        }
           
        
    }

    /*
     * Simple value accessor methods
     */

    @Override
    public boolean hasValue(String path)
    {
        DataValueNode node = getValueNode(path);
        return (node != null);
    }

    /**
     * A missing value raises DataNotFoundException with REASON_MISSING, carrying the raw path
     * (which may be null).
     */
    @Override
    public Object getValue(String path) throws DataNotFoundException
    {
        DataValueNode node = getValueNode(path);
        if (node != null)
            return node.getValue();

        throw new DataNotFoundException(path, DataNotFoundException.REASON_MISSING);
    }

    /**
     * The typed getters come in pairs. The one-argument form throws DataNotFoundException with
     * REASON_MISSING when no value node is found.
     */
    @Override
    public boolean getBoolean(String path) throws DataNotFoundException
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getBoolean();

        throw new DataNotFoundException(path, DataNotFoundException.REASON_MISSING);
    }

    /**
     * The defaulted forms return defaultVal when the node is missing, and also pass it on to the
     * node's own conversion as its fallback.
     */
    @Override
    public boolean getBoolean(String path, boolean defaultVal)
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getBoolean(defaultVal);

        return defaultVal;
    }

    @Override
    public int getInt(String path) throws DataNotFoundException
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getInt();

        throw new DataNotFoundException(path, DataNotFoundException.REASON_MISSING);
    }

    @Override
    public int getInt(String path, int defaultVal)
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getInt(defaultVal);

        return defaultVal;
    }

    @Override
    public long getLong(String path) throws DataNotFoundException
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getLong();

        throw new DataNotFoundException(path, DataNotFoundException.REASON_MISSING);
    }

    @Override
    public long getLong(String path, long defaultVal)
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getLong(defaultVal);

        return defaultVal;
    }

    @Override
    public float getFloat(String path) throws DataNotFoundException
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getFloat();

        throw new DataNotFoundException(path, DataNotFoundException.REASON_MISSING);
    }

    @Override
    public float getFloat(String path, float defaultVal)
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getFloat(defaultVal);

        return defaultVal;
    }

    @Override
    public double getDouble(String path) throws DataNotFoundException
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getDouble();

        throw new DataNotFoundException(path, DataNotFoundException.REASON_MISSING);
    }

    @Override
    public double getDouble(String path, double defaultVal)
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getDouble(defaultVal);

        return defaultVal;
    }

    @Override
    public String getString(String path) throws DataNotFoundException
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getString();

        throw new DataNotFoundException(path, DataNotFoundException.REASON_MISSING);
    }

    /**
     * Follows the same pattern for strings, so a missing node and a failed conversion can both
     * yield defaultVal.
     */
    @Override
    public String getString(String path, String defaultVal)
    {
        DataValueNode item = getValueNode(path);
        if (item != null)
            return item.getString(defaultVal);

        return defaultVal;
    }

}
