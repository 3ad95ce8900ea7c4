package no.fenreza.lib.data;

/**
 * Leaf node holding a single value. An optional MetaItemNode decides its type, default value and
 * read-only flag.
 */
public class DataValueNode extends DataNode implements NamedValue {
	MetaItemNode meta = null;
	private Object value;
	
	public DataValueNode(String name) {
		super(name);
		this.value=null;
	}
	public DataValueNode(String name, Object value) {
		super(name);
		this.value=value;
	}
	public DataValueNode(MetaItemNode meta) {
		super(meta.name);
		this.value = meta!=null?meta.defaultValue:null;
		this.meta=meta;
	}
	/**
	 * A String or Number whose class differs from the meta type is converted. Any other class is
	 * rejected, as is a conversion that yields null.
	 */
	public DataValueNode(MetaItemNode meta, Object value) {
		super(meta.name);
		if (meta!=null && value!=null) {
			// Always make sure the data object vs meta is compatible.
			if (meta.type!=null && value.getClass()!=meta.type.DataClass) {
				// Convert to the meta type
				if (value instanceof String)
					value = meta.type.parseString((String)value);
				else if (value instanceof Number)
					value = meta.type.parseNumber((Number)value);
				else
					throw new DataRestrictionException("Data type is incompatible");
			}
			if (value==null) throw new DataRestrictionException("Data type is incompatible");
		}
		this.value=value;
		this.meta=meta;
	}
		
	public MetaNode getMetaNode() { return meta; }
	public MetaItemNode getMetaItem() { return meta; }	
	
	public boolean isValid() {
		if (meta==null)
			return true;
		return meta.isValid(value);
	}
	
	public boolean process(Traverser t) {
		return t.processItem(this);
	}
	public String toString() {
		return name+"="+value;
	}
	
	/**
	 * The clone holds the same value reference. Without keepMeta it has no meta, so later writes
	 * to it skip type conversion and read-only checks.
	 */
	public DataNode cloneNode(String newName, boolean modifiedOnly, boolean keepMeta) {
		if (newName==null)
			newName = this.name;
		DataValueNode cloned = new DataValueNode(newName, value);
        if (keepMeta)
    		cloned.setMetaImpl(meta);
		return cloned;
	}
	
	public boolean contains(DataPredicate predicate) {
		// Leaf node can't contain any group data
		String frontId = predicate.getFrontPathName();
		// An empty or null front path means the predicate targets this leaf itself. Any deeper
		// path cannot match here.
		if (frontId==null || frontId.equals(""))
			return predicate.evaluate(this);
		return false;
	}
	
	/**
	 * Only a null name returns this node, because a leaf has no named children.
	 */
	public DataValueNode getValueNode(String name) {
		// Base case, only one item
		if (name==null)
			return this;
		return null;
	}
	public void setValue(Object val) {
		setValue(val, false);
	}
	public Object getValue() {
		return value;
	}
	/**
	 * When a meta type is set, the meta type decides the result, not the runtime class. A null
	 * value and a type mismatch throw with different codes.
	 */
	public boolean getBoolean() throws DataNotFoundException {
		if (value==null)
			throw new DataNotFoundException(name, DataNotFoundException.REASON_NULL);
		// Fallback to Object so check if Data is Boolean.
		if (meta!=null && meta.type!=null) {
			if (meta.type==MetaItemNode.DataType.BOOLEAN)
				return (Boolean)value;
			else
				throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		}
		else if (!(value instanceof Boolean))
			throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		return (Boolean)value;
	}
	public boolean getBoolean(boolean defaultVal) {
		if (value==null)
			return defaultVal;
		// Fallback to Object so check if Data is Boolean.
		if (meta!=null && meta.type!=null) {
			if (meta.type==MetaItemNode.DataType.BOOLEAN)
				return (Boolean)value;
			else
				return defaultVal;
		}
		else if (!(value instanceof Boolean))
			return defaultVal;
		return (Boolean)value;
	}
	/**
	 * intValue truncates, so 3.9 gives 3.
	 */
	public int getInt() throws DataNotFoundException {
		if (value==null)
			throw new DataNotFoundException(name, DataNotFoundException.REASON_NULL);
		// Fallback to Object so check if Data is Number.
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				return ((Number)value).intValue();
			else
				throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		}
		else if (!(value instanceof Number))
			throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		return ((Number)value).intValue();
	}
	/**
	 * Unlike the other default getters, an untyped String is parsed here. A non-numeric String
	 * throws NumberFormatException instead of returning defaultVal.
	 */
	public int getInt(int defaultVal) {
		if (value==null)
			return defaultVal;
		// Fallback to Object so check if Data is Number.
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				return ((Number)value).intValue();
			else
				return defaultVal;
		}
		else if (value instanceof Number)
			return ((Number)value).intValue();
		else if (value instanceof String)
			return Integer.parseInt((String)value);
		else
			return defaultVal;
	}
	public long getLong() throws DataNotFoundException {
		if (value==null)
			throw new DataNotFoundException(name, DataNotFoundException.REASON_NULL);
		// Fallback to Object so check if Data is Number.
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				return ((Number)value).longValue();
			else
				throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		}
		else if (!(value instanceof Number))
			throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		return ((Number)value).longValue();
	}
	public long getLong(long defaultVal) {
		if (value==null)
			return defaultVal;
		// Fallback to Object so check if Data is Number.
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				return ((Number)value).longValue();
			else
				return defaultVal;
		}
		else if (!(value instanceof Number))
			return defaultVal;
		return ((Number)value).longValue();
	}
	public float getFloat() throws DataNotFoundException {
		if (value==null)
			throw new DataNotFoundException(name, DataNotFoundException.REASON_NULL);
		// Fallback to Object so check if Data is Number.
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				return ((Number)value).floatValue();
			else
				throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		}
		else if (!(value instanceof Number))
			throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		return ((Number)value).floatValue();
	}
	public float getFloat(float defaultVal) {
		if (value==null)
			return defaultVal;
		// Fallback to Object so check if Data is Number.
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				return ((Number)value).floatValue();
			else
				return defaultVal;
		}
		else if (!(value instanceof Number))
			return defaultVal;
		return ((Number)value).floatValue();
	}
	public double getDouble() throws DataNotFoundException {
		if (value==null)
			throw new DataNotFoundException(name, DataNotFoundException.REASON_NULL);
		// Fallback to Object so check if Data is Number.
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				return ((Number)value).doubleValue();
			else
				throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		}
		else if (!(value instanceof Number))
			throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		return ((Number)value).doubleValue();
	}
	public double getDouble(double defaultVal) {
		if (value==null)
			return defaultVal;
		// Fallback to Object so check if Data is Number.
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				return ((Number)value).doubleValue();
			else
				return defaultVal;
		}
		else if (!(value instanceof Number))
			return defaultVal;
		return ((Number)value).doubleValue();
	}
	/**
	 * Unlike the other throwing getters, a null value returns null here instead of throwing.
	 */
	public String getString() throws DataNotFoundException {
		if (value==null) {
			return null;
		}
		// Fallback to Object so check if Data is String.
		else if (meta!=null && meta.type!=null) {
			if (meta.type==MetaItemNode.DataType.STRING)
				return (String)value;
			else
				throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		}
		else if (!(value instanceof String))
			throw new DataNotFoundException(name, DataNotFoundException.REASON_TYPE);
		return (String)value;
	}
	public String getString(String defaultVal) {
		if (value==null) {
			return defaultVal;
		}
		// Fallback to Object so check if Data is String.
		else if (meta!=null && meta.type!=null) {
			if (meta.type==MetaItemNode.DataType.STRING)
				return (String)value;
			else
				return defaultVal;
		}
		else if (!(value instanceof String))
			return defaultVal;
		return (String)value;
	}
	/**
	 * Two nulls are equal. Otherwise the stored value's equals decides.
	 */
	public boolean equalsValue(Object val) {
		if (val==null && this.value!=null)
			return false;
		if (val!=null && this.value==null)
			return false;
		if (val==null && this.value==null)
			return true;
		return this.value.equals(val);
	}	
	
	/**
	 * No conversion is done here. An existing value must already have exactly the meta type's
	 * DataClass, or the call throws.
	 */
	void setMetaImpl(MetaNode meta) {
		if (meta==null) {
			this.meta = null;
		}
		else if (meta instanceof MetaItemNode) {
			MetaItemNode min = (MetaItemNode)meta;
			// Make sure that already set value is valid.
			if (min.type!=null && value!=null && value.getClass()!=min.type.DataClass) {
				throw new DataRestrictionException("Data type is incompatible");
			}
			this.meta = min;
		}
		else {
			throw new DataRestrictionException("Attempt to set group in value node");
		}
	}

	/**
	 * This function will perform a comparison on DataItem with a given base-value.
	 * This function only make sense if the operation is a comparison between 
	 * DataItems as how the values appear in the XML file. 
	 * The possible error-cases when invoked may be:
	 *       - DataItem is a STRING and the operation is LESS_THAN.
	 *       - DataItem is STRING and the base-value is not a String but a number.
	 */
	boolean evaluate(BooleanOp op, Object val) {
		Boolean result;
		if (meta!=null && meta.type!=null) {
			if (meta.type.isNumber)
				result = op.evalNum((Number)value, (Number)val);
			else
				result = op.eval(value, val);	
		}
		else {
			if (value instanceof Number && val instanceof Number)
				result = op.evalNum((Number)value, (Number)val);
			else
				result = op.eval(value, val);
		}
		if (result == null)
			throw new UnsupportedOperationException("DateItem "+name+"doesn't support operation "+op);
		return result;
	}
	/**
	 * This function will perform a comparison on DataItem with a given base-value.
	 * This function only make sense if the operation is a comparison between 
	 * DataItems as how the values appear in the XML file. 
	 * The possible error-cases when invoked may be:
	 *       - Value of DataItem doesn't have a string-representation (ie. numbers and field is Object)
	 *       - DataItem is a STRING and the operation isn't EQUALS ot NOT_EQUALS.
	 * If DataItem is typed numeric, the input-value string will be parsed into a numeric 
	 * type - before the comparison is carried out.
	 */	
	boolean evaluate(BooleanOp op, String val) {
		Boolean result;
		if (meta!=null && meta.type!=null && meta.type.isNumber) {
			result = op.evalNum((Number)value, (Number)meta.type.parseString(val));
		}
		else {
			// String comparison is tried first. If the op rejects it, both sides are parsed as
			// doubles, so "10" and "9.5" compare as 10.0 and 9.5.
			result = op.eval(value!=null ? value.toString() : null, val);
			if (result==null && value!=null) {
				// Try a number comparison
				try {
					Number n;
					if (value instanceof Number)
						n = (Number)value;
					else
						n=Double.valueOf(Double.parseDouble(value.toString()));
					result = op.evalNum(n, Double.parseDouble(val));
				}
				catch (NumberFormatException ex) {
					result=null;
				}
			}
		}	
		if (result == null)
			throw new UnsupportedOperationException("DateItem "+name+"doesn't support operation "+op+" on Strings");
		return result;
	}

	
    /**
     * internal lets callers write to read-only nodes.
     */
    void setValue(Object val, boolean internal) {
    	if (meta!=null) {
    		if (meta.readOnly && !internal)
    			throw new DataRestrictionException("Attempt to modify read-only DataNode");
    		// Conversion follows the same rules as the typed constructor.
    		if (meta.type!=null && val!=null && meta.type.DataClass!=val.getClass()) {
    			// Typed value
    			if (val instanceof String)
    				val = meta.type.parseString((String)val);
    			else if (val instanceof Number)
    				val = meta.type.parseNumber((Number)val);
    			else
    				throw new DataRestrictionException("Data type is incompatible");
    			if (val==null)
    				throw new DataRestrictionException("Data type is incompatible");
    		}
    	}
		// modified is set only when the value actually changes. Writing an equal value leaves the
		// flag as it was.
		if (val==null && this.value!=null) {
			this.value=val;
		    this.modified=true;
		}
		else if (val!=null && this.value==null) {
			this.value=val;
			this.modified=true;
		}				
		else if (val!=null && this.value!=null && !this.value.equals(val)) {
			this.value = val;
			this.modified=true;
		}
	}
}
