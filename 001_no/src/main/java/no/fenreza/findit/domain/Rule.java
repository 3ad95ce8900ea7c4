package no.fenreza.findit.domain;

import java.util.Date;
import java.util.Map;

/**
 * Specifies the required behavior from a Rule. The rule is specified in text
 * format.
 */

public interface Rule {

  /**
   * RuleImpl returns a random id, kept after the first call, when none is stored in the WEB application,
   * and null elsewhere.
   */
  public String getResourceId();

  public void setResourceId(String resourceId);
	
	public String getRule();

	public String getDescription();

	public Customer getOwner();

	public Long getId();

	public void setId(Long id);
	
	/**
	 * In RuleImpl the string and the map are two views of the same stored text; setting either
	 * replaces both.
	 */
	public String getCompileInformationString();

	public void setCompileInformationString(String compileInformationString);

	public Map<String, String> getCompileInformation();

	public void setCompileInformation(Map<String, String> compileInformation);

	public Date getDateConfigurationChanged();

	public void setDateConfigurationChanged(Date dateChanged);
	
	public void setDescription(String description);

	public void setRule(String rule);

	public void setOwner(Customer owner);

	public void setName(String name);

	public String getName();
	
	public void setDeleted(boolean deleted);
	
	public boolean isDeleted();

	public Long getVersion();
	
	/**
	 * In RuleImpl this is derived from getState(), and setDeactivated overwrites the state.
	 */
	public boolean isDeactivated();
	
	public void setDeactivated(boolean deactivated);
	
	public String getPropertiesString();
	
	public void setPropertiesString(String propertiesString);
	
	/**
	 * Uses a "key==value#key==value" string format, capped in length by the implementation.
	 */
	public Map<String, String> getDeprecatedDefaultProperties();
	
	public void setDeprecatedDefaultProperties(Map<String, String> props);
	
	/**
	 * Returns <code>null</code> if rule is not based on template.
	 */
	public String getTemplateName();
	
	/**
	 * Sets the name of the template this rule is based 
	 * on ('null' for no template).
	 */
	public void setTemplateName(String templateName);
	
	/**
	 * Returns 'null' if rule is not based on template.
	 */
	public Long getTemplateVersion();
	
	/**
	 * Sets the version of the template this rule is based 
	 * on ('null' for no template).
	 */
	public void setTemplateVersion(Long templateVersion);

	public void setState(RuleState ruleState);

  public RuleState getState();

	public String getTimeZone();

	public String getProcedure();

	public String getConfigurationJSON();

	/**
	 * RuleImpl reports an unset value as false, never null.
	 */
	public Boolean getConfiguredWhileActive();

	public Boolean getConfiguredOnce();
}
