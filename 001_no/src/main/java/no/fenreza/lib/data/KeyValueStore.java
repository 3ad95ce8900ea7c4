/*
 * Declares a store keyed by name strings, with set, remove, a presence test and an untyped read,
 * plus typed readers for boolean, int, long, float, double and String.
 */
package no.fenreza.lib.data;

/**
 * A simple key-value store.  
 *
 */
public interface KeyValueStore {
	public void setValue(String name, Object val);
	public void removeValue(String name);
	public boolean hasValue(String name);
	public Object getValue(String name) throws DataNotFoundException;
    /**
     * Each typed reader comes in two overloads: one declares DataNotFoundException, the other
     * takes a fallback of the same type and declares no checked exception.
     */
    public boolean getBoolean(String name) throws DataNotFoundException;
    public boolean getBoolean(String name, boolean defaultVal);
    public int getInt(String name) throws DataNotFoundException;
    public int getInt(String name, int defaultVal);
    public long getLong(String name) throws DataNotFoundException;
    public long getLong(String name, long defaultVal);
    public float getFloat(String name) throws DataNotFoundException;
    public float getFloat(String name, float defaultVal);
    public double getDouble(String name) throws DataNotFoundException;
    public double getDouble(String name, double defaultVal);
    public String getString(String name) throws DataNotFoundException;
    public String getString(String name, String defaultVal);
}
