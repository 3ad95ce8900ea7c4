package no.fenreza.lib.data;

/**
 * Super class for metadata for data group or item. Holds metadata common for both group and item, 
 * like member name and a cardinality code.  
 */
public abstract class MetaNode {
    
    /**
     * Cardinality is a two-bit mask, so the only meaningful codes are 0 to 3. For example,
     * CARD_ONE_OR_MORE is 1 | 2 = 3.
     */
    public static final int CARD_FLAG_REQUIRED = 1;
    public static final int CARD_FLAG_MULTIPLE = 2;
    public static final int CARD_ZERO_OR_ONE = 0; // not required, single
    public static final int CARD_ONE = CARD_FLAG_REQUIRED;
    public static final int CARD_ZERO_OR_MORE = CARD_FLAG_MULTIPLE; // not required, multiple
    public static final int CARD_ONE_OR_MORE = CARD_FLAG_REQUIRED | CARD_FLAG_MULTIPLE;
    
    public final String name;
    final int cardinality;
    final boolean readOnly;

    public MetaNode(String name, int cardinality, boolean readOnly) {
        this.name = name;
        this.cardinality = cardinality;
        this.readOnly = readOnly;
    }

    public String getName() {
    	return name;
    }
    
    public int getCardinality() {
        return cardinality;
    }

    /**
     * Tests only the required bit, so a code of 1 or 3 counts as required.
     */
    public boolean isRequired() {
        return((cardinality & CARD_FLAG_REQUIRED) != 0);
    }

    /**
     * Tests only the multiple bit, so a code of 2 or 3 counts as multiple.
     */
    public boolean isMultiple() {
        return((cardinality & CARD_FLAG_MULTIPLE) != 0);
    }

    public boolean isReadOnly() { return readOnly; }
    
    /**
     * Called when a new DataGroupNode is created from the meta data for this node. A child node 
     * required by this meta node must be created by the specific implementation.
     * <br>
     * Note that for BOTH meta group and item nodes this method will create value node(s) for 
     * default value (if available), whether the node is required or not.
     * <br>
     * If allowUnknown is set for meta group node, a child will always be generated from said 
     * node, if there are unknown elements among the parsed data.
     * 
     * @param parent data group node where physical children can be created
     * @param createAll if true, create all child nodes, regardless of required flag
     */
    public abstract void createData(DataGroupNode parent, boolean createAll);
}
