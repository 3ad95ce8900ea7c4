package no.fenreza.lib.cfg;

import java.util.Properties;

/**
 * Typed reads of a Properties object, each with the value to use when the key is missing.
 */
public class PropertiesReader {

	private final Properties properties;

	public PropertiesReader(Properties properties) {
		this.properties = properties;
	}

	public String getString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * A value that is not an int, such as "8080 " or "ten", also gives defaultValue.
	 */
	public int getInt(String key, int defaultValue) {
		String p = getString(key, String.valueOf(defaultValue));
		try {
			return Integer.valueOf(p);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * "true" in any case is true; any other value present is false.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		String p = getString(key, null);
		if (p == null) {
			return defaultValue;
		}
		return Boolean.parseBoolean(p);
	}

}
