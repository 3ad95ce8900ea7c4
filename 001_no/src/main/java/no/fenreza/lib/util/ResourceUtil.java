package no.fenreza.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Static variant of ResourceFinder: the module name is shared by every caller in the process.
 */
public class ResourceUtil {
	/**
	 * Stays null until setModuleName is called; while null, only general files are searched.
	 */
	private static String moduleName;
	
	public static void setModuleName(String moduleName) {
		ResourceUtil.moduleName = moduleName;
	}

	public static String getModuleName() {
		return moduleName;
	}
		
	private static URL getResourceUrl(String resource) {
		URL url = null;
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader != null) url = classLoader.getResource(resource);
		if (url == null) {
			url = ResourceUtil.class.getResource(resource);
		}
		if (url == null) {
			url = ResourceUtil.class.getClassLoader().getResource(resource);
		}
		return url;

	}
	public static InputStream getResourceAsStream(String resource) throws IOException {
		URL url = getResourceUrl(resource);
		if (url == null) throw new FileNotFoundException("Resource not found in class path: " + resource);
		return url.openStream();
	}

	
	/**
	 * Load properties from module-specific and general settings files
	 * For example, "basic.properties" from Launcher service looks for general files directly in [CONFIDIR]
	 * and in the subdirectory [CONFIGDIR]/Launcher. 
	 * If CONFIGDIR is not set, use ./config instead.
	 * @param resource Properties file name
	 * @return Loaded properties
	 * @throws IOException if an existing properties file cannot be read
	 */
	public static Properties getProperties(String resource) throws IOException {
		// This variant has no class-path layer. A missing file is skipped, but a read error on an
		// existing file propagates. With no files, the result is empty.
		Properties properties = new Properties();
		String configDir = System.getenv("CONFIGDIR");
		if (configDir == null) configDir = "config";
		
		// Check the general property file
		File resourceFile = new File(configDir, resource);
		if (resourceFile.exists()) {
			try (InputStream is = new FileInputStream(resourceFile)) {
				properties.load(is);
			}
		}
		
		// Check module-specific property file
		if (moduleName != null) 
		{
			File serviceDir = new File(configDir, moduleName);
			resourceFile = new File(serviceDir, resource);
			// Loaded after the general file, so module keys override general ones.
			if (resourceFile.exists()) {
				try (InputStream is = new FileInputStream(resourceFile)) {
					properties.load(is);
				}
			}
		}
		return properties;
	}

	/**
	 * There is no absolute-path shortcut here, unlike ResourceFinder.getFile.
	 */
	public static File getFile(String resource) {
		String configDir = System.getenv("CONFIGDIR");
		if (configDir == null) configDir = "config";

		// Module-specific file first (e.g., [CONFIGDIR]/Launcher/submission.json)
		if (moduleName != null) {
			File serviceDir = new File(configDir, moduleName);
			File resourceFile = new File(serviceDir, resource);
			// The module file takes precedence; the general file is only used when no module copy
			// exists.
			if (resourceFile.exists()) return resourceFile;
		}
		
		// General files (e.g., [CONFIGDIR]/process_rules/rules.json)
		File resourceFile = new File(configDir, resource);
		if (resourceFile.exists()) return resourceFile;
		
		return null;
	}


	
	public static URL getFileUrl(String resource) {
		File file = getFile(resource);
		if (file != null && file.exists()) {
			try {
				return file.toURI().toURL();
			} catch (MalformedURLException e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Get a module-specific or general URL to a resource file.
	 * Note: If a resource is not found in the CONFIGDIR folder, this will call getResouceUrl,
	 * which looks for the resource in the jar or in a resources subfolder.
	 * @param resource Resource file name
	 * @return Found absolute URL or null.
	 */
	public static URL getUrl(String resource) {
		URL url = getFileUrl(resource);
		// Null only when neither the config directory nor the class path has the resource.
		return url != null ? url : getResourceUrl(resource);
	}
	
	
	public static InputStream getFileAsStream(String resource) throws IOException {
		return getStream(resource);
	}
	
	/**
	 * Returns a general or module-specific stream to a resource file.
	 * See getUrl for details about search order.
	 * @param resource Resource file name
	 * @return input stream
	 * @throws IOException if the resource is not found or cannot be opened
	 */
	public static InputStream getStream(String resource) throws IOException {
		File resourceFile = getFile(resource);
		// The disk file shadows the class-path copy, and the caller must close the stream.
		if (resourceFile != null) return new FileInputStream(resourceFile);
		return getResourceAsStream(resource);
	}
	
	public static Reader getReader(String resource) throws IOException {
		// Decoded as UTF-8 whatever the platform default charset is.
		return new InputStreamReader(getStream(resource), StandardCharsets.UTF_8);
	}
}
