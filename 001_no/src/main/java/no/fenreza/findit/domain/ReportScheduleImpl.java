/*
 * Persistent report schedule, mapped by JPA to REPORT_SCHEDULE through its getters because @Id
 * sits on getId, so each getter/setter pair not marked @Transient becomes a column. The component
 * and recipient lists and the contact-list and asset-group maps are each stored as one TEXT
 * string. The typed accessors convert through ListToStringUtil and MapToStringUtil on every call,
 * while the String accessors let the provider read and write the raw column. The interval is kept
 * by enum name, owner and service provider are many-to-one links, and the resource id is created
 * on demand in the web application.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "REPORT_SCHEDULE")
public class ReportScheduleImpl implements ReportSchedule {

	private Long id;
	private String name;
	private String report;
	private ReportScheduleInterval interval;
	private String componentsString;
	private String recipientsString;
	/**
	 * Holds the recipient-to-contact-list map in serialized form; it is the only stored copy, and
	 * getRecipientsContactLists rebuilds the map from it on each call.
	 */
	private String recipientsContactListsString; // Map<recipient,contactList>
	private String assetGroupsString;
	private String filter;
	private String rawSearchQuery;
	private Customer owner;
	private ServiceProvider serviceProvider;
	private Date lastAutomaticSend;
	private String resourceId;


	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Stored by constant name, so renaming a ReportScheduleInterval constant means rows saved
	 * under the old name no longer match it.
	 */
	@Enumerated(value = EnumType.STRING)
	public ReportScheduleInterval getInterval() {
		return interval;
	}

	public void setInterval(ReportScheduleInterval interval) {
		this.interval = interval;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Column(columnDefinition = "TEXT")
	public String getComponentsString() {
		return componentsString;
	}

	public void setComponentsString(String componentsString) {
		this.componentsString = componentsString;
  }

	@Column(columnDefinition = "TEXT")
	public String getRawSearchQuery() {
		return rawSearchQuery;
	}

	public void setRawSearchQuery(String rawSearchQuery) {
		this.rawSearchQuery = rawSearchQuery;
	}

	/**
	 * Transient so it does not become a second column. The list is derived from componentsString,
	 * an immutable String, so editing the returned list changes nothing stored until the list is
	 * passed back to setComponents.
	 */
	@Transient
	public List<String> getComponents() {
		return ListToStringUtil.deserialize(componentsString);
	}

	/**
	 * Replaces the whole stored string rather than merging, so passing a shorter list drops the
	 * missing entries.
	 */
	public void setComponents(List<String> components) {
		this.componentsString = ListToStringUtil.serialize(components);
	}

	@Column(columnDefinition = "TEXT")
	public String getRecipientsString() {
		return recipientsString;
	}

	public void setRecipientsString(String recipientsString) {
		this.recipientsString = recipientsString;
  }

  /**
   * Derived from recipientsString in the same way as getComponents; changes reach the column only
   * through setRecipients.
   */
  @Transient
  public List<String> getRecipients() {
    return ListToStringUtil.deserialize(recipientsString);
  }

  public void setRecipients(List<String> recipients) {
    this.recipientsString = ListToStringUtil.serialize(recipients);
  }

	public void setRecipientsContactListsString(String contactLists) {
		this.recipientsContactListsString = contactLists;
	}

	/**
	 * Overwrites the serialized column, so a map that leaves out a recipient drops that
	 * recipient's contact list.
	 */
	public void setRecipientsContactLists(Map<String,String> contactLists) {
		this.recipientsContactListsString = MapToStringUtil.serializeMapToString(contactLists);
	}

	@Column(columnDefinition = "TEXT")
	public String getRecipientsContactListsString() {
		return recipientsContactListsString;
	}

  @Transient
	public Map<String,String> getRecipientsContactLists() {
		return MapToStringUtil.deserializeMapFromString(recipientsContactListsString);
	}

	@Column(columnDefinition = "TEXT")
	public String getAssetGroupsString() {
		return assetGroupsString;
	}

	public void setAssetGroupsString(String assetGroupsString) {
		this.assetGroupsString = assetGroupsString;
	}

	/**
	 * Derived from assetGroupsString on each call; edits to the returned map persist only when
	 * written back with setAssetGroups.
	 */
	@Transient
	public Map<String, String> getAssetGroups() {
		return MapToStringUtil.deserializeMapFromString(assetGroupsString);
	}

	public void setAssetGroups(Map<String, String> assetGroups) {
		this.assetGroupsString = MapToStringUtil.serializeMapToString(assetGroups);
	}

	public Date getLastAutomaticSend() {
		return lastAutomaticSend;
	}

	public void setLastAutomaticSend(Date lastAutomaticSend) {
		this.lastAutomaticSend = lastAutomaticSend;
  }

  /**
   * Owner and service provider are separate many-to-one links, each pointed at its Impl entity
   * class because the getters return interface types.
   */
  @ManyToOne(targetEntity = CustomerImpl.class)
	public Customer getOwner() {
		return owner;
	}

	public void setOwner(Customer owner) {
		this.owner = owner;
	}

	@ManyToOne(targetEntity = ServiceProviderImpl.class)
	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * This method evaluates the current state so that it always has a non-null
	 * resource id for the web application.
	 */
	public String getResourceId() {
		// With no stored id, WEB gets a new random UUID, which is kept so later calls return the
		// same id. Other application types get null.
		return resourceId == null
				? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null)
				: resourceId;
	}

	/**
	 * Lets the provider restore a stored id on load, so getResourceId returns that id instead of
	 * generating a new one.
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
}
