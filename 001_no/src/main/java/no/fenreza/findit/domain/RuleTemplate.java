/*
 * Contract for a rule template: named rule text with a path, version and resource id, plus default
 * properties available both as a raw string and as a key-value map.
 */
package no.fenreza.findit.domain;

import java.util.Map;

/**
 * Specifies a role for a template rule.
 */
public interface RuleTemplate {

    public String getResourceId();

    public void setResourceId(String resourceId);

	public void setName(String name);

	public String getName();
	
	public String getRule();

	public void setRule(String rule);

	public String getDescription();

	public void setDescription(String description);

	public Long getId();

	public void setId(Long id);
	
	public Long getVersion();
	
	public void setVersion(Long version);

	public void setPath(String path);

	public String getPath();
	
	public String getPropertiesString();
	
	public void setPropertiesString(String propertiesString);
	
	/**
	 * Map view of getPropertiesString; RuleTemplateImpl parses it from that string and rebuilds
	 * the string in setDefaultProperties.
	 */
	public Map<String, String> getDefaultProperties();
	
	public void setDefaultProperties(Map<String, String> props);
}
