package no.fenreza.lib.data;

/**
 * Meta data item for numerical value. Adds limits to MetaItemNode.
 *
 */

public class MetaNumberNode extends MetaItemNode {
    
    /**
     * NaN means no limit, both here and in the setters.
     */
    double minValue = Double.NaN;
    double maxValue = Double.NaN;
    
    
    /**
     * Create a numerical item with specified data type, and no default value. The item will have
     * cardinality restrictions of zero-or-one, read-write. If default value is required, use 
     * another constructor to make it clear that the data type should be inferred from the default 
     * value input.
     * 
     * @param name
     * @param type must be a numeric type
     */
    public MetaNumberNode(String name, DataType type) {
    	this(name, type, (Object)null, CARD_ZERO_OR_ONE, 0, false);
    }
    
    /**
     * Create a numerical item with specified default value. The data type is inferred from the 
     * default value. The item will have limits unset, cardinality restrictions of zero-or-one,
     * read-write.
     * 
     * @param name
     * @param defaultValue must convert to a java.lang.Number of some kind (not Boolean)
     */
    public MetaNumberNode(String name, Object defaultValue) {
    	super(name, defaultValue);
    	// An untyped default, such as a Short, leaves type null and so passes this check.
    	if(type != null && type.isNumber == false) {
    		throw new IllegalArgumentException("MetaNumberNode must have numeric DataType");
    	}
    }
    
    /**
     * Create a numerical item with specified default value. The data type is inferred from the 
     * default value. The item will have limits unset, and cardinality restrictions of 
     * zero-or-one, and read-write.
     * 
     * @param name
     * @param defaultValue must convert to a java.lang.Number of some kind (not Boolean)
     * @param unit units are identified by an integer. Use 0 for unit-less rate values like percent.
     */
    public MetaNumberNode(String name, Object defaultValue, int unit) {
    	super(name, defaultValue, unit);
    	if(type != null && type.isNumber == false) {
    		throw new IllegalArgumentException("MetaNumberNode must have numeric DataType");
    	}
    }
    
    /**
     * Create a numerical item with specified data type, cardinality and default value.
     * 
     * @param name
     * @param type must be a numeric type
     * @param defaultValue must convert to the same type (not Boolean)
     * @param cardinality 
     * @param unit units are identified by an integer. Use 0 for unit-less rate values like percent.
     * @param readOnly if true, data won't allow update from outside
     */
    public MetaNumberNode(String name, DataType type, Object defaultValue, int cardinality,
            int unit, boolean readOnly) {
    	super(name, type, defaultValue, cardinality, unit, readOnly);
    	// A null type is allowed, giving an untyped number item that is still range-checked in
    	// isValid.
    	if(type != null && type.isNumber == false) {
    		throw new IllegalArgumentException("MetaNumberNode must have numeric DataType");
    	}
    }
    
    /**
     * Create a MetaNumberNode with specified default value and limits. Type is inferred from default 
     * value, or null if no default value is specified. The item will have cardinality restrictions 
     * of zero-or-one, and read-write.
     * 
     * @param name
     * @param defaultValue must convert to a java.lang.Number of some kind (not Boolean)
     * @param min lower limit (Double.NaN for unlimited)
     * @param max upper limit (Double.NaN for unlimited)
     */
    public MetaNumberNode(String name, Object defaultValue, double min, double max) {
    	// The limits are set after the type check, so a non-numeric default throws before any
    	// limit is stored.
    	this(name, defaultValue);
    	minValue = min;
    	maxValue = max;
    }
    
    /**
     * Set limits for numeric values.
     * 
     * @param min lower limit (Double.NaN for unlimited)
     * @param max upper limit (Double.NaN for unlimited)
     * @return this MetaNumberNode for convenience during creation.
     */
    public MetaNumberNode setRange(double min, double max) {
    	minValue = min;
    	maxValue = max;
    	return this;
    }
    
    public void setMinValue(double min) {
    	minValue = min;
    }
    
    public void setMaxValue(double max) {
    	maxValue = max;
    }
    
    public double getMinValue() { return minValue; }
    public double getMaxValue() { return maxValue; }
    
    /**
     * Perform numeric range check first, then call superclass implementation.
     */
	public boolean isValid(Object o) {
		if(o != null) {
			// A non-Number value is rejected here, before the superclass checks the type.
			if(!(o instanceof Number)) return false;
			double dval = ((Number)o).doubleValue();
			// An unset limit is NaN. Every comparison with NaN is false, so an unset limit never
			// rejects. With min 0 and max NaN, -1 fails and 1e9 passes.
			if(minValue != Double.NaN && dval < minValue) return false;
			if(maxValue != Double.NaN && dval > maxValue) return false;
		}
		return super.isValid(o);
	}
}
