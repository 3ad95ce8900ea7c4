package no.fenreza.lib.data;

import java.util.List;

/**
 * Base class for data nodes. A data node is an element in a DataTree. There are
 * two types of data nodes in a data tree, ValueNodes and GroupNodes. A
 * ValueNode is a node which has single value which cannot itself contain any child nodes
 * other than the value. ValueNodes always contain an object of some type wrapped in the
 * DataValue class to provide external read access to the object's value. A GroupNode 
 * includes zero (0) or more ValueNodes and/or GroupNodes as well as reference to a MetaNode
 * if a data node schema is used with the tree.
 */
public abstract class DataNode
{
    /**
     * Shared exception messages for use by subclasses.
     */
    protected static final String LOCKED_EX = "Can't modify DataNode directly";
    protected static final String READONLY_EX = "Attempt to modify read-only DataNode";
    protected static final String TYPE_EX = "Data type is incompatible";
    protected static final String META_EX = "Incompatible meta data";
    protected static final String NODEMETA_EX = "Can't add DataNode which has meta-data";
    protected static final String CARDINALTY_EX = "Already has child node with this name";
    protected static final String REQUIRED_EX = "Attempt to remove required node/value";
    protected static final String GROUPNODE_EX = "Attempt to set value in group node";
    protected static final String VALUENODE_EX = "Attempt to set group in value node";
    protected static final String UNKNOWN_EX = "Only nodes named by meta-data are allowed";
    
    /*
     * Traverser interface
     */
    public interface Traverser
    {
        /**
         * Should return false to break the traversal and cause the 
         * process method to return immediately
         */
        boolean enterGroup(DataGroupNode node);
        
        /**
         * Should return false to stop traversal of node group
         */
        boolean exitGroup(DataGroupNode node);
        
        /**
         * Should return false to stop traversal of node group
         */
        boolean processItem(DataValueNode item);
    }

    /**
     * The name is final. A differently named node is made with cloneNode(newName, ...).
     */
    public final String name;    
    /**
     * Only setModified writes this flag. Subclasses may recompute it in updateModified.
     */
    protected boolean modified = false;

    /**
     * Constructor shared by DataGroupNode and DataValueNode
     * 
     * @param name
     *            node name
     */
    public DataNode(String name)
    {
        this.name = name;
    }

    /**
     * Get name of node
     * 
     * @return node name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get a DataHandle backed by this node
     * @return new DataHandle instance
     */
    public DataHandle getHandle()
    {
        return new DataHandleImpl(this);
    }

    /**
     * Set MetaNode for this node. This does NOT create a copy of the MetaNode
     * Only one MetaNode can be set for a DataNode at a time
     * 
     * A non-null MetaNode must have a name which is equal to the name of this node
     * 
     * @param meta node to set
     */
    public void setMetaNode(MetaNode meta)
    {
        
        // null clears the MetaNode without a name check. A non-null MetaNode must have a name
        // equal to this node's name, or DataRestrictionException is thrown.
        if(meta == null)
            setMetaImpl(meta);
        else if (! name.equals(meta.name))
            throw new DataRestrictionException("Can't set MetaNode on DataNode with different name");
        else
            setMetaImpl(meta);
    }
    
    /**
     * Get MetaNode for DataNode  if any. If not MetaNode is set null is returned
     * @return MetaNode for this node or null
     */
    public abstract MetaNode getMetaNode();
    
    /**
     * Has node has been modified 
     * 
     * @return true if modified
     */
    public boolean isModified()
    {
        return modified;
    }
    
    /**
     * Update modified status of node. The default implementation
     * only returns the current status
     * 
     * @return true if IS modified 
     */
    public boolean updateModified()
    {
        return modified;
    }
    
    /**
     * Clear modified status of this node
     */
    public void clearModified()
    {
        setModified(false);
    }
    
    /**
     * Validates data type and content of node if meta is present
     * @return true if node is valid
     */
    public abstract boolean isValid();
    
    /**
     * Traverse all child nodes of this node using Traverser interface
     * @param processor to call for each node
     * @return false if traversal was exited prematurely (by returning false from traverser
     */
    public abstract boolean process(Traverser processor);
    
    /**
     * Create clone of node using same name
     * @return cloned DataNode
     */
    public DataNode cloneNode()
    {
        // A full clone: all nodes are kept (modifiedOnly false), and keepMeta is false.
        return cloneNode(this.name, false, false);
    }
    
    /**
     * Create clone of node
     * @return cloned DataNode
     */
    public abstract DataNode cloneNode(String newName, boolean modifiedOnly, boolean keepMeta);
    
    /**
     * Check if DataTree branch contains DataValueNode matching predicate.
     * 
     * @param predicate DataPredicate
     * @return if match was found
     */
    public abstract boolean contains(DataPredicate predicate);
    
    /**
     * Get all child nodes with a given name. Default
     * implementation does nothing and returns null 
     * 
     * @param nodeName name of child nodes
     * @param predicate predicate to match or null
     * @return list of nodes or null
     */
    public List<DataNode> getChildNodes(String nodeName, DataPredicate predicate)
    {
        // Callers must handle null from this default. getNodes instead leaves the result list
        // untouched.
        return null;
    }
    
    /**
     * Get all leaf nodes specified by a path of nodes and
     * where predicates. Default implementation does nothing
     * 
     * @param result list to place result in
     * @param path of matching nodes
     */
    public void getNodes(List<DataNode>result, DataPath path)
    {
        // Default implementation does nothing
    }
    
    
    /**
     * Get DataValueNode with a given name. Default
     * implementation always returns null 
     * 
     * @param name node name
     * @return value node or null
     */
    public DataValueNode getValueNode(String name)
    {
        return null;
    }
    
    /**
     * Get DataGroupNode with a given name. Default
     * implementation always returns null 
     * 
     * @param name node name
     * @return group node or null
     */
    public DataGroupNode getGroupNode(String name)
    {
        return null;
    }
    
    /*
     * Package-private helpers
     */
    
    void setModified(boolean mod)
    {
        // Package-private, so the flag can only be set from inside this package.
        modified = mod;
    }
    
    /**
     * Reached from setMetaNode only with null or with a MetaNode whose name has already been
     * checked.
     */
    abstract void setMetaImpl(MetaNode meta);
    

}
