/*
 * Builds one flat property table by layering a private copy of the given defaults, then the JVM
 * system properties, then the entries read from the named file, so each later layer overwrites
 * keys from earlier ones. The constructor and setFileName both rebuild the table through reload,
 * which clears it first. Lookups try the key as given and then with the configured prefix added,
 * and the prefix is stripped again when the table is exported as nodes. A failure to read the
 * system properties or the file is swallowed, and the table keeps the layers already merged.
 */
package no.fenreza.lib.cfg;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.util.ResourceUtil;

/**
 * Properties built from default properties, the system properties
 * and properties stored in a file, with an optional key prefix.
 */
public class FileProperties extends Properties {
	
	private static final long serialVersionUID = 1L;
	
	private final String PREFIX;
	/**
	 * Filled once in the constructor by copying entries, so each reload starts from the same
	 * defaults even if the caller's Properties object changes later.
	 */
	private final Properties defaultProperties = new Properties();
	private String fileName;
	
	public FileProperties(String fileName, Properties defaultProps, String propertyPrefix) {
		this.PREFIX = propertyPrefix;
		this.fileName = fileName;
		if (defaultProps != null) {
			defaultProperties.putAll(defaultProps);
		}
		// reload runs from the constructor; it is final, so a subclass cannot override it and have
		// it run before the subclass is initialised.
		reload();
	}
	
	public FileProperties(String fileName, Properties defaultProps) {
		this(fileName,defaultProps,null);
	}

	public FileProperties(String fileName) {
		this(fileName,null);
	}

	public String getFileName(){
		return fileName;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
		reload();
	}
	
	public final void reload() {
		// Clearing first means keys dropped from the file since the last load disappear instead of
		// lingering.
		clear();
		if (defaultProperties != null) {
			putAll(defaultProperties);
		}
		try {
			putAll(System.getProperties());
		} catch (SecurityException e) {
			// we couldn't get the system properties. Not a big
			// problem, though
		}
		InputStream stream = null;
		try {
			stream = ResourceUtil.getFileAsStream(fileName);
			Properties propsFromFile = new Properties();
			// The file is parsed into a separate table and merged only after load succeeds, so a
			// file that fails halfway adds none of its entries.
			propsFromFile.load(stream);
			putAll(propsFromFile);
		}
		catch (Exception e) {
			// could not load the file. Not a big problem.
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				}
				catch (IOException e) {
					// we are finished with that file anyway
				}
			}
		}
	}

	public String getProperty(String key){
		return getProperty(key,null);
	}

	public String getProperty(String key, String defaultValue){
		// The exact key wins over the prefixed one; with prefix "app." a lookup of "port" checks
		// "port" first and then "app.port".
		if (containsKey(key)){
			return super.getProperty(key);
		}
		// look for the same key with prefix added.
		String str = addPrefix(key);
		if (containsKey(str))
			return super.getProperty(str);
		return defaultValue;
	}

    public int getPropertyAsInt(String key, int defaultValue) {
    	// The default goes in as a string, so a missing key parses back to defaultValue; a
    	// non-numeric value such as "abc" also yields defaultValue.
    	String p = getProperty(key, String.valueOf(defaultValue));
    	try {
    		return Integer.valueOf(p);
    	}
    	catch (NumberFormatException e) {
    		// could not format to int. Return the default.
    		return defaultValue;
    	}
    }
    
	public DataGroupNode getPropertiesAsNodes(){
		DataGroupNode nodes = new DataGroupNode("");
		for (Map.Entry<Object,Object> entry : entrySet()){
			// Prefixes are stripped, so "x" and "app.x" both produce a node named "x".
			DataValueNode n = new DataValueNode(removePrefix(entry.getKey().toString()),entry.getValue().toString());
			nodes.addNode(n);
		}
		return nodes;
	}
	
    public HashMap<String, String> getPropertiesByPrefix(String prefix) {
    	HashMap<String, String> m = new HashMap<String,String>();
    	// Scans the raw keys and ignores PREFIX; with prefix "db.", the key "db.url" is returned
    	// as "url".
    	for (Object k : super.keySet()) {
    		if (String.valueOf(k).startsWith(prefix)) {
    			m.put(String.valueOf(k).substring(prefix.length()), super.getProperty(String.valueOf(k)));
    		}
    	}
    	return m;
    }
    
    private String addPrefix(String property){
    	if (PREFIX == null || property.startsWith(PREFIX))
    		return property;
    	return PREFIX + property;
    }

    private String removePrefix(String property){
    	if (PREFIX == null || !property.startsWith(PREFIX))
    		return property;
    	return property.substring(PREFIX.length());
    }
    
}
