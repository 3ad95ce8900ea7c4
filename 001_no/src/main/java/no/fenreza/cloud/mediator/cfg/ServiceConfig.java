/*
 * Wraps a Properties object to read string and integer settings with fallback defaults, and copies
 * every entry into a flat group of value nodes.
 */
package no.fenreza.cloud.mediator.cfg;

import java.util.Map;
import java.util.Properties;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataValueNode;

/**
 * Class holding service configuration
 */
public class ServiceConfig {

  private final Properties properties;
  
  public ServiceConfig(Properties properties) {
    this.properties = properties;
  }

  public String getProperty(String key) {
    return getProperty(key, null);
  }

  public String getProperty(String key, String defaultValue) {
    // The default is used only when the key is absent, so a key stored with an empty value returns
    // that value.
    if (properties.containsKey(key)) {
      return properties.getProperty(key);
    }
    return defaultValue;
  }

  public int getPropertyAsInt(String key, int defaultValue) {
    // The default goes through as text, so a missing key parses back to it; a non-numeric value
    // such as "abc" also yields defaultValue.
    String p = getProperty(key, String.valueOf(defaultValue));
    try {
      return Integer.valueOf(p);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public DataGroupNode getPropertiesAsNodes() {
    DataGroupNode nodes = new DataGroupNode("");
    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      DataValueNode n = new DataValueNode(entry.getKey().toString(), entry.getValue().toString());
      nodes.addNode(n);
    }
    return nodes;
  }
  

}
