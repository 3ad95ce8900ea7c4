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
 * Locates files under CONFIGDIR, or ./config when it is unset, and falls back to the class path. A
 * null moduleName skips the module subdirectory.
 */
public class ResourceFinder {
	private String moduleName;

	public ResourceFinder(String moduleName) {
		this.moduleName = moduleName;
	}

	private URL getResourceUrl(String resource) {
		URL url = null;
		// The first non-null URL wins: context loader, then this class, then its own loader.
		// Class.getResource treats a name without a leading "/" as relative to this class's
		// package.
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader != null) url = classLoader.getResource(resource);
		if (url == null) {
			url = ResourceFinder.class.getResource(resource);
		}
		if (url == null) {
			url = ResourceFinder.class.getClassLoader().getResource(resource);
		}
		return url;

	}
	public InputStream getResourceAsStream(String resource) throws IOException {
		URL url = getResourceUrl(resource);
		// Callers get an exception, never null; the caller owns and must close the returned
		// stream.
		if (url == null) throw new FileNotFoundException("Resource not found in class path: " + resource);
		return url.openStream();
	}

	private void load(Properties properties, File resourceFile) {
		if (resourceFile.exists()) {
			try (InputStream is = new FileInputStream(resourceFile)) {
				properties.load(is);
			} catch (IOException ioe) {
				// Ignore
			}
		}
	}
	
	/**
	 * Load properties from module-specific and general settings files
	 * For example, "basic.properties" from Launcher service looks for general files directly in [CONFIDIR]
	 * and in the subdirectory [CONFIGDIR]/Launcher. 
	 * If CONFIGDIR is not set, use ./config instead.
	 * @param fileName Properties file name
	 * @return Loaded properties
	 */
	public Properties getProperties(String fileName) {
		// Layers are loaded in order: class path, general file, then module file. Later loads
		// overwrite matching keys, so the module file wins. Missing or unreadable sources are
		// skipped silently, so the result may be empty.
		Properties properties = new Properties();

		try (InputStream is = getResourceAsStream(fileName)) {
			properties.load(is);
		} catch (IOException e1) {
			// Ignore
		}

		String configDir = System.getenv("CONFIGDIR");
		if (configDir == null) configDir = "config";
		
		// Check the general property file
		File resourceFile = new File(configDir, fileName);
		load(properties, resourceFile);
		
		// Check module-specific property file
		if (moduleName != null) {
			File serviceDir = new File(configDir, moduleName);
			resourceFile = new File(serviceDir, fileName);
			load(properties, resourceFile);
		}
		return properties;
	}

	public File getFile(String resource) {
		File resourceFile = new File(resource);
		// An existing absolute path is used as given. Otherwise the name is resolved under the
		// config directory.
		if (resourceFile.isAbsolute() && resourceFile.exists()) return resourceFile;
		
		String configDir = System.getenv("CONFIGDIR");
		if (configDir == null) configDir = "config";


		// Module-specific file first (e.g., [CONFIGDIR]/Launcher/submission.json)
		if (moduleName != null) {
			File serviceDir = new File(configDir, moduleName);
			resourceFile = new File(serviceDir, resource);
			if (resourceFile.exists()) return resourceFile;
		}
		
		// General files (e.g., [CONFIGDIR]/process_rules/rules.json)
		resourceFile = new File(configDir, resource);
		if (resourceFile.exists()) return resourceFile;
		
		// Null means "not on disk"; getUrl and getStream then try the class path.
		return null;
	}

	public URL getFileUrl(String resource) {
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
	public URL getUrl(String resource) {
		URL url = getFileUrl(resource);
		return url != null ? url : getResourceUrl(resource);
	}
	
	
	public InputStream getFileAsStream(String resource) throws IOException {
		return getStream(resource);
	}
	
	/**
	 * Returns a general or module-specific stream to a resource file.
	 * See getUrl for details about search order.
	 * @param resource Resource file name
	 * @return input stream
	 * @throws IOException if the resource is not found or cannot be opened
	 */
	public InputStream getStream(String resource) throws IOException {
		File resourceFile = getFile(resource);
		// A file on disk shadows a class-path resource of the same name.
		if (resourceFile != null) return new FileInputStream(resourceFile);
		return getResourceAsStream(resource);
	}
	
	public Reader getReader(String resource) throws IOException {
		// Decoded as UTF-8 whatever the platform default charset is.
		return new InputStreamReader(getStream(resource), StandardCharsets.UTF_8);
	}
}
