package no.fenreza.lib.data;

import java.util.List;

/**
 * Metadata node for data items. Holds field name, data type and optional default value.
 * Also may contain unit as integer (unit mapping yet to be decided). Data item may or may not
 * be required, and may be repeated in the context of the group it is a member of. Default
 * cardinality is zero-or-one.
 */

public class MetaItemNode extends MetaNode {

    /**
     * Enum for specifying item type.
     */
    public enum DataType {
    	
    	BOOLEAN(Boolean.class, false) {
    		public Object parseString(String s) {
    			// Accepts exactly "0" or "1", or "false" or "true" in any letter case. Anything
    			// else, such as "yes" or "2", gives null.
    			if(s.equals("0") || s.equalsIgnoreCase("false")) {
    				return Boolean.FALSE;
    			}
    			if(s.equals("1") || s.equalsIgnoreCase("true")) {
    				return Boolean.TRUE;
    			}
    			return null;
    		}
    		public Object parseNumber(Number num) {
    			// intValue truncates first, so 1.7 maps to TRUE and 0.4 to FALSE, while 2 or -1
    			// give null.
    			if(num.intValue() == 0) return Boolean.FALSE;
    			if(num.intValue() == 1) return Boolean.TRUE;
    			return null;
    		}
    	},
        INTEGER(Integer.class, true) {
        	public Object parseString(String s) {
        		try {
        			return Integer.parseInt(s);
        		}
        		catch(NumberFormatException ex) { return null; }
        	}
        	public Object parseNumber(Number num) {
        		// Narrows without range checking: 3.9 becomes 3, and the long 4294967297 wraps to
        		// 1.
        		return Integer.valueOf(num.intValue());
        	}
        },
        LONG(Long.class, true) {
        	public Object parseString(String s) {
        		try {
        			return Long.parseLong(s);
        		}
        		catch(NumberFormatException ex) { return null; }
        	}
        	public Object parseNumber(Number num) {
        		return Long.valueOf(num.longValue());
        	}
        },
        FLOAT(Float.class, true) {
        	public Object parseString(String s) {
        		try {
        			return Float.parseFloat(s);
        		}
        		catch(NumberFormatException ex) { return null; }
        	}
        	public Object parseNumber(Number num) {
        		return Float.valueOf(num.floatValue());
        	}
        },
        DOUBLE(Double.class, true) {
        	public Object parseString(String s) {
        		try {
        			return Double.parseDouble(s);
        		}
        		catch(NumberFormatException ex) { return null; }
        	}
        	public Object parseNumber(Number num) {
        		return Double.valueOf(num.doubleValue());
        	}
        },
        STRING(String.class, false) {
        	public Object parseString(String s) {
        		return s;
        	}
        	public Object parseNumber(Number num) {
        		// Uses the Number's own text form, so Double 2.0 becomes "2.0" and Integer 2
        		// becomes "2".
        		return num.toString();
        	}
        };
        
        /**
         * The exact boxed class that values of this type must have. findDataType and isValid
         * compare it with ==, not instanceof.
         */
        public final Class<? extends Object> DataClass;
        /**
         * True for INTEGER, LONG, FLOAT and DOUBLE. MetaNumberNode and the number XML tag reject
         * types where this is false.
         */
        public final boolean isNumber;
        
        private DataType(Class<? extends Object> dataClass, boolean isNum) {
        	DataClass = dataClass;
        	isNumber = isNum;
        }
        
        public boolean isNumber() { return isNumber; }
        
        /**
         * Parse String and convert to corresponding class. If string has illegal format for the
         * data class, method returns null.
         * 
         * @param s String to parse
         * @return object of the corresponding data class, or null.
         */
        public abstract Object parseString(String s);
        
        /**
         * Convert a Number to the corresponding java.lang class.
         * 
         * @param num the Number to convert
         * @return instance of the java.lang number class corresponding to this DataType
         */
        public abstract Object parseNumber(Number num);

    }

    /**
     * Interface for data validator. To use a validator, it must be explicitly assigned to the
     * MetaItemNode by setValidator().
     */
    public interface DataValidator {
    	/**
    	 * Validate data. This method is called by MetaItemNode when data is updated on a data tree 
    	 * with metadata attached. It may not be called if there is no data tree, even if there 
    	 * is a validator attached.
    	 * 
    	 * @param val the new value being set in the data tree.
    	 * @return true if validation passes
    	 */
        boolean isValid(Object val);
    }

    /**
     * A null type means the item is untyped, and isValid then accepts a value of any class.
     */
    final DataType type;
    final Object defaultValue;
    final int unit;
    /**
     * Optional, and attached only through setValidator; isValid calls it only after the null and
     * class checks have passed.
     */
    DataValidator validator = null;

    
    /**
     * Find the DataType according to the class of the object.
     * 
     * @param o
     * @return the DataType matching the object, or null if there is none.
     */
    public static DataType findDataType(Object o) {
    	// The match needs the exact class, so a Short or BigDecimal finds no type and gives null.
    	// A null argument throws, which is why the constructors check for null first.
    	DataType[] types = DataType.values();
    	for(int i=0; i < types.length; i++) {
    		if(o.getClass() == types[i].DataClass) return types[i];
    	}
    	return null;
    }
    
    /**
     * Create a data item with specified data type, and no default value. The item will have
     * cardinality restrictions of zero-or-one, read-write. If default value is required,
     * use another constructor, as the DataType can be determined from the default value.
     * 
     * @param name
     * @param type
     */
    public MetaItemNode(String name, DataType type) {
    	// Cardinality and read-only flag are fixed here as zero-or-one and writable.
    	this(name, type, (Object)null, CARD_ZERO_OR_ONE, 0, false);
    }
    
    /**
     * Create a data item with specified default value. The data type is inferred from the 
     * default value. The item will have cardinality restrictions of zero-or-one,
     * read-write.
     * 
     * @param name
     * @param defaultValue 
     */
    public MetaItemNode(String name, Object defaultValue) {
    	// Cardinality 0 is CARD_ZERO_OR_ONE. An untyped default, such as a Short, leaves type
    	// null.
    	super(name, CARD_ZERO_OR_ONE, false);
        if(defaultValue == null) this.type = null;
        else this.type = findDataType(defaultValue);
        this.defaultValue = defaultValue;
        this.unit = 0;
    }
    
    /**
     * Create a data item with specified default value and unit. The data type is inferred from 
     * the default value. The item will have cardinality restrictions of zero-or-one,
     * read-write. Note that the default value is not effective if the item is created by a 
     * GroupMetaNode that has the allowUnknown-flag set, because allowUnknown will cause a new
     * data item to be created for every distinct name which shouldn't be listed by another 
     * meta item sibling node.
     * 
     * @param name
     * @param defaultValue 
     * @param unit units are identified by an integer. Use 0 for unit-less rate values like percent.
     * 
     */
    public MetaItemNode(String name, Object defaultValue, int unit) {
        // Same as the two-argument constructor, except that the unit is kept.
        super(name, CARD_ZERO_OR_ONE, false);
        if(defaultValue == null) this.type = null;
        else this.type = findDataType(defaultValue);
        this.defaultValue = defaultValue;
        this.unit = unit;
    }

    /**
     * Create a data item with specified unit, data type and default value.
     * 
     * @param name
     * @param type
     * @param defaultValue 
     * @param cardinality 
     * @param unit units are identified by an integer. Use 0 for unit-less rate values like percent.
     * @param readOnly if true, data won't allow update from outside
     */
    public MetaItemNode(String name, DataType type, Object defaultValue, int cardinality,
                        int unit, boolean readOnly) {
        super(name, cardinality, readOnly);

        this.type = type;
        this.defaultValue = defaultValue;
        this.unit = unit;
    }

    public DataType getDataType() {
        return type;
    }

    public int getUnit() {
        return unit;
    }
    
    /**
     * Assign a DataValidator to this MetaItemNode. Note that the validator is not called if there 
     * is no DataNode associated with the group this meta item belongs to, or if the complete
     * node tree is not attached to the root node.
     * 
     * @param val
     * @return "this" object for convenience when creating new MetaItemNodes.
     */
    public MetaItemNode setValidator(DataValidator val) {
        validator = val;
        return this;
    }
    
    /**
     * A null value passes unless the item is required. A non-null value must have exactly the
     * DataClass of the type, so Integer 5 fails on a LONG item. The validator runs last.
     */
    public boolean isValid(Object value) {
        if(value == null) {
        	if(isRequired()) return false;
        	else return true;
        }
        if(type != null && type.DataClass != value.getClass()) return false;
        if(validator != null) return validator.isValid(value);
    	else return true;
    }

    public void createData(DataGroupNode parent, boolean createAll) {
        if(defaultValue != null) {
            // A List default is split into one value node per element only when the item is
            // multiple. On a single item, the whole List becomes one value.
            if(isMultiple() && (defaultValue instanceof List)) {
                for(Object o : (List<?>)defaultValue) {
                    parent.addNodeRaw(new DataValueNode(this, o));
                }
            }
            else parent.addNodeRaw(new DataValueNode(this, defaultValue));
        }
        else if(isRequired() || createAll) parent.addNodeRaw(new DataValueNode(this, defaultValue));
        
    }
}
