/*
 * Persistent rule template mapped to RULE_TEMPLATE through its getters, with the name as a unique
 * column and rule text, description and properties as TEXT. Default properties are kept in one
 * string of '#'-separated 'key==value' pairs. getDefaultProperties parses that string and
 * setDefaultProperties rebuilds it, in the same format RuleImpl uses for its deprecated
 * properties. The resource id is generated on first read in the web application and kept in the
 * field.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;

@Entity
@Table(name = "RULE_TEMPLATE")
public class RuleTemplateImpl implements RuleTemplate, Serializable {

	private static final long serialVersionUID = 1141124512315L;
	private Long id;
  private String resourceId;
	private String description;
	private String rule;
	protected String name;
	protected String path;
	private String propertiesString;
	private Long version;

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
   * This method evaluates the current state so that it always returns a non-null
   * resource id for the web application.
   */
  @Override
  public String getResourceId() {
    // Without a stored id, WEB gets a new random UUID on the first call and it is kept; other
    // applications get null.
    if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB) {
      resourceId = UUID.randomUUID().toString();
    }
    return resourceId;
  }

  @Override
  public void setResourceId(String resourceId) {
    // Restores a stored id on load, so the getter does not replace it with a new UUID.
    this.resourceId = resourceId;
  }

	@Override
	@Column(columnDefinition="TEXT")
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public Long getVersion() {
		return version;
	}

	@Override
	public void setVersion(Long version) {
		this.version = version;
	}

	@Override
	@Column(columnDefinition="TEXT")
	public String getRule() {
		return rule;
	}

	@Override
	public void setRule(String rule) {
		this.rule = rule;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	@Column(unique = true) 
	public String getName() {
		return name;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	@Column(columnDefinition="TEXT")
	public String getPropertiesString() {
		return propertiesString;
	}

	@Override
	public void setPropertiesString(String propertiesString) {
		this.propertiesString = propertiesString;
	}

	@Override
	@Transient
	public Map<String, String> getDefaultProperties() {
		Map<String, String> props = new HashMap<String, String>();
		if(propertiesString == null) {
			return props;
		}
		// A pair is kept only if it splits into exactly two parts. For example, "x==5#bad#y=="
		// gives just {x=5}, because "bad" has no separator and split drops the empty value after
		// "y==".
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
	public void setDefaultProperties(Map<String, String> props) {
		// Cleared before writing, so a null map stores an empty string and the getter then returns
		// an empty map.
		this.propertiesString = "";
		if(props == null) {
			return;
		}
		boolean first=true;
		for(Map.Entry<String, String> kv : props.entrySet()) {
			final String s = (first ? "" : "#") + kv.getKey() + "==" + kv.getValue();
			// The limit here is 4096 characters, smaller than RuleImpl's 16384. Entries that would
			// reach it are skipped without error, so a large map may be stored only in part, in
			// the map's iteration order.
			if(propertiesString.length() + s.length() < 4096) {
				propertiesString += s;
				first = false;
			}
		}
	}

}
