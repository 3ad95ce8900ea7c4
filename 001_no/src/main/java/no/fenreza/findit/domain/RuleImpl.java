/*
 * Persistent rule entity mapped to RULE through its getters, because @Id is on getId. Rule text,
 * procedure, description, configuration JSON and the two information strings are TEXT columns.
 * Compile information is exposed both as a raw string and as a map converted by MapToStringUtil,
 * while default properties use a separate '#' and '==' format parsed here. The lifecycle is held
 * in a single RuleState field, and the boolean deactivated view is computed from it rather than
 * stored.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "RULE")
public class RuleImpl implements Rule, Serializable {

	private static final long serialVersionUID = 1589343416704674357L;
	private Long id;
  private String resourceId;
	private String description;
	private String rule;
	private Customer owner;
	protected String name;
	private String templateName;
	private Long templateVersion;
	private boolean deleted;
	/**
	 * Starts at NOT_CONFIGURED so a new rule is never reported as active; both isDeactivated and
	 * setDeactivated work only on this field.
	 */
	private RuleState state = RuleState.NOT_CONFIGURED;
	private String compileInformationString;
	private String propertiesString;
	private String configurationJsonString;
	private Boolean configuredOnce;
	private Boolean configuredWhileActive;
	private String timeZone;
	private String procedure;
	private Long version;
	private Date dateChanged;

	@Override
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * This method evaluates the current state so that it always has a non-null
	 * resource id for the web application.
	 */
  @Override
  public String getResourceId() {
		// Without a stored id, WEB generates a random UUID once and stores it in the field;
		// elsewhere it returns null.
		return resourceId == null
				? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null)
				: resourceId;
  }

  /**
   * Restores a stored id on load, so getResourceId returns it instead of creating a fresh one.
   */
  @Override
  public void setResourceId(String resourceId) {
    this.resourceId = resourceId;
  }

	@Override
	@Column(columnDefinition = "TEXT")
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Column(columnDefinition = "TEXT")
	@Override
	public String getConfigurationJSON() {
		return this.configurationJsonString;
	}

	public void setConfigurationJSON(String configurationJSON) {
		this.configurationJsonString = configurationJSON;
	}

	@Override
	public Date getDateConfigurationChanged() {
		return dateChanged;
	}

	@Override
	public void setDateConfigurationChanged(Date dateChanged) {
		this.dateChanged = dateChanged;
	}

	@Override
	public String getTimeZone() {
		return this.timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Returns false when the column is null, so callers can unbox the result without a null check;
	 * getConfiguredWhileActive below does the same.
	 */
	@Override
	public Boolean getConfiguredOnce() {
		return this.configuredOnce == null ? false : this.configuredOnce;
	}

	public void setConfiguredOnce(Boolean configuredOnce) {
		this.configuredOnce = configuredOnce;
	}

	@Override
	public Boolean getConfiguredWhileActive() {
		return this.configuredWhileActive == null ? false : this.configuredWhileActive;
	}

	public void setConfiguredWhileActive(Boolean configuredWhileActive) {
		this.configuredWhileActive = configuredWhileActive;
	}

	@Override
	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getRule() {
		return rule;
	}

	@Override
	public void setRule(String rule) {
    this.rule = rule;
  }

  @Override
  @Column(columnDefinition = "TEXT")
  public String getProcedure() {
    return procedure;
  }

  public void setProcedure(String procedure) {
    this.procedure = procedure;
  }

	/**
	 * Loaded lazily, so the customer is fetched when first accessed rather than together with each
	 * rule.
	 */
	@Override
	@ManyToOne(targetEntity = CustomerImpl.class, fetch = FetchType.LAZY)
	public Customer getOwner() {
		return owner;
	}

	@Override
	public void setOwner(Customer customer) {
		this.owner = customer;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	@Override
	// Converts from java enum to boolean.
	@Transient
	public boolean isDeactivated() {
		// Every state except ACTIVATED counts as deactivated, including NOT_CONFIGURED and FAILED.
		return state != RuleState.ACTIVATED;
	}
	
	@Override
	// Converts from java boolean to enum.
	@Transient
	public void setDeactivated(boolean deactivated) {
		// Only two states can come out of this method: true gives CONFIGURED and false gives
		// ACTIVATED. For example, setDeactivated(isDeactivated()) on a NOT_CONFIGURED or FAILED
		// rule leaves it CONFIGURED.
		if(deactivated) {
			state = RuleState.CONFIGURED;
		} else {
			state = RuleState.ACTIVATED;
		}
	}
	
	@Override
	@Column(columnDefinition = "TEXT")
	public String getPropertiesString() {
		return propertiesString;
	}

	@Override
	public void setPropertiesString(String propertiesString) {
		this.propertiesString = propertiesString;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getCompileInformationString() {
		return compileInformationString;
	}

	@Override
	public void setCompileInformationString(String compileInformationString) {
		this.compileInformationString = compileInformationString;
	}

	@Override
	@Transient
	public Map<String, String> getCompileInformation() {
		// Reads through the String getter, so the map is rebuilt from the stored column each time,
		// and edits to it must be written back with setCompileInformation.
		return MapToStringUtil.deserializeMapFromString(getCompileInformationString());
	}

	@Override
	@Transient
	public void setCompileInformation(Map<String, String> props) {
		setCompileInformationString(MapToStringUtil.serializeMapToString(props));
	}

	@Override
	@Transient 
	@Deprecated
	public Map<String, String> getDeprecatedDefaultProperties() {
		final Map<String, String> props = new HashMap<String, String>();
		if(propertiesString == null) {
			return props;
		}
		// Entries are separated by '#' and key from value by '=='. For example, "a==1#b==2" gives
		// {a=1, b=2}, while pieces like "c" or "d==e==f" do not split into exactly two parts and
		// are dropped. "a==" also yields one part because split discards trailing empty strings,
		// so empty values are lost.
		String[] kvpairs = propertiesString.split("#");
		for(String kv : kvpairs) {
			String[] kvsplit = kv.split("==");
			if(kvsplit.length == 2) {
				props.put(kvsplit[0], kvsplit[1]);
			}
		}
		return props;
	}

	@Override
	@Transient
	@Deprecated
	public void setDeprecatedDefaultProperties(Map<String, String> props) {
		// Reset to empty first, so a null map leaves an empty string rather than null, and the
		// getter then returns an empty map.
		this.propertiesString = "";
		if(props == null) {
			return;
		}
		boolean first=true;
		for(Map.Entry<String, String> kv : props.entrySet()) {
			final String s = (first ? "" : "#") + kv.getKey() + "==" + kv.getValue();
			// An entry is skipped if it would bring the string to 16384 characters or more, yet
			// later shorter entries may still fit. first stays true until an entry is actually
			// added, so the first kept entry never gets a leading '#'.
			if(propertiesString.length() + s.length() < 16384) {
				propertiesString += s;
				first = false;
			}
		}
	}

	@Override
	public String getTemplateName() {
		return templateName;
	}

	@Override
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	@Override
	public Long getTemplateVersion() {
		return templateVersion;
	}

	@Override
	public void setTemplateVersion(Long templateVersion) {
		this.templateVersion = templateVersion;
	}

	@Override
	public void setState(RuleState state) {
		this.state = state;
  }

  /**
   * Stored by constant name, so RuleState constants must keep their names for existing rows to
   * load.
   */
  @Override
	@Enumerated(EnumType.STRING)
  public RuleState getState() {
    return state;
  }
}
