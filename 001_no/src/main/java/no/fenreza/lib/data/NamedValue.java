package no.fenreza.lib.data;

/**
 * Simple interface used for getting name-value leaf nodes from a node set.
 */

public interface NamedValue {
	public String getName();
	public void setValue(Object val);
	public Object getValue();

	/**
	 * Each getter comes in two forms: one that may throw DataNotFoundException, and one that takes
	 * a fallback value and declares no checked exception.
	 */
	public boolean getBoolean() throws DataNotFoundException;
	public boolean getBoolean(boolean defaultVal);
	public int getInt() throws DataNotFoundException;
	public int getInt(int defaultVal);
	public long getLong() throws DataNotFoundException;
	public long getLong(long defaultVal);
	public float getFloat() throws DataNotFoundException;
	public float getFloat(float defaultVal);
	public double getDouble() throws DataNotFoundException;
	public double getDouble(double defaultVal);
	public String getString() throws DataNotFoundException;
	public String getString(String defaultVal);
	
	/**
	 * Test if this NamedValue represents the same value as another object. If {@code other} is 
	 * another NamedValue, compare all fields including name, otherwise compare only field value
	 * against {@code other} for equality.
	 * 
	 * @param other any object, {@code null} returns {@code false}.
	 * @return true if {@code other} represents the same value(s), depending on its type.
	 */
	public boolean equalsValue(Object other);
}
