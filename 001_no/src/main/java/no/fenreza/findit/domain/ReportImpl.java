/*
 * Persists a report definition in the REPORTMETA table. List and map values are stored as TEXT
 * strings: ListToStringUtil and MapToStringUtil convert them in the setters, and the transient
 * getters convert them back on every call. Some reads have fallbacks: the report id falls back to
 * the state name, and a missing historical flag reads as true.
 */
package no.fenreza.findit.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "REPORTMETA")
public class ReportImpl implements Report {

	private Long id;
	private String name;
	private Customer owner;
	private Date fromTime;
	private Date toTime;
	private Date generatedTime;
	private String reportId;
	private String uniqueId;
	private String filter;

	private String recipientsString;
	private String devicesString;
	private String componentsString;
	private String rawSearchQuery;
	/**
	 * Stored by constant name through EnumType.STRING on the getter.
	 */
	private ReportType type;
	private ReportGranularity granularity;
	/**
	 * Null reads as true through getHistorical.
	 */
	private Boolean historical;
	private String stateName;
	private String stateInitialValue;
	private String stateFocusValue;
	private String snapshotContent;
	private String assetGroupsString;
	/**
	 * A plain id value, not a mapped relation to a schedule entity.
	 */
	private Long scheduleId;
	private ServiceProvider serviceProvider;

	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(columnDefinition = "TEXT")
	public String getAssetGroupsString() {
		return assetGroupsString;
	}

	public void setAssetGroupsString(String assetGroupsString) {
		this.assetGroupsString = assetGroupsString;
	}

	@Column(columnDefinition = "TEXT")
	public String getRawSearchQuery() {
		return rawSearchQuery;
	}

	public void setRawSearchQuery(String rawSearchQuery) {
		this.rawSearchQuery = rawSearchQuery;
	}

	@Transient
	public Map<String,String> getAssetGroups() {
		// Parsed again from the stored string on each call, so changes to the returned map are
		// kept only when passed back through setAssetGroups.
		return MapToStringUtil.deserializeMapFromString(assetGroupsString);
	}


	public void setAssetGroups(Map<String,String> assetGroups) {
		this.assetGroupsString = MapToStringUtil.serializeMapToString(assetGroups);
	}


	public Long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	@Override
	public String getReportId() {
		// Falls back to the state name, so a report with reportId null and stateName "open"
		// reports "open".
		return reportId != null ? reportId : stateName;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	@Override
	public String getStateName() {return stateName;}

	public void setStateName(String stateName) {this.stateName = stateName;}

	public String getStateInitialValue() {
		return stateInitialValue;
	}

	public void setStateInitialValue(String stateInitialValue) {
		this.stateInitialValue = stateInitialValue;
	}

	public String getStateFocusValue() {
		return stateFocusValue;
	}

	public void setStateFocusValue(String stateFocusValue) {
		this.stateFocusValue = stateFocusValue;
	}

	@Override
	@Enumerated(EnumType.STRING)
	public ReportType getType() {
		return type;
	}

	public void setType(ReportType type) {
		this.type = type;
	}

	@Override
	@Enumerated(EnumType.STRING)
	public ReportGranularity getGranularity() {
		return granularity;
	}

	public void setGranularity(ReportGranularity granularity) {
		this.granularity = granularity;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getDevicesString() {
		return devicesString;
	}

	public void setDevicesString(String devicesString) {
		this.devicesString = devicesString;
	}

	@Override
	@Transient
	public List<Long> getDevices() {
		// Builds a fresh list of longs; each stored entry goes through Long.parseLong, which
		// throws NumberFormatException for a non-numeric entry.
		List<Long> ids = new ArrayList<>();
		for (String s : ListToStringUtil.deserialize(devicesString)) {
			ids.add(Long.parseLong(s));
		}
		return ids;
	}
	public void setDevices(List<Long> devices) {
		List<String> ids = new ArrayList<>();
		// The argument is iterated directly, so a null list throws NullPointerException; each id
		// becomes its decimal string before serialization.
		for (Long s : devices) {
			ids.add(String.valueOf(s));
		}
		this.devicesString = ListToStringUtil.serialize(ids);
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getRecipientsString() {
		return recipientsString;
	}

	public void setRecipientsString(String recipientsString) {
		this.recipientsString = recipientsString;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getSnapshotContent() {
		return snapshotContent;
	}

	public void setSnapshotContent(String snapshotContent) {
		this.snapshotContent = snapshotContent;
	}

	@Override
	@Transient
	public List<String> getRecipients() {
		// Parsed from the stored string on each call; edits to the result are kept only via
		// setRecipients.
		return ListToStringUtil.deserialize(recipientsString);
	}

	public void setRecipients(List<String> recipients) {
		this.recipientsString = ListToStringUtil.serialize(recipients);
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getComponentsString() {
		return componentsString;
	}

	public void setComponentsString(String componentsString) {
		this.componentsString = componentsString;
	}

	@Override
	@Transient
	public List<String> getComponents() {
		// Parsed from the stored string on each call; edits to the result are kept only via
		// setComponents.
		return ListToStringUtil.deserialize(componentsString);
	}

	public void setComponents(List<String> components) {
		this.componentsString = ListToStringUtil.serialize(components);
	}

	@Override
	public Boolean getHistorical() {
		// A missing flag counts as historical, so callers never get null.
		return historical == null ? true : historical;
	}

	public void setHistorical(Boolean historical) {
		this.historical = historical;
	}


	/**
	 * Many-to-one link to the owning CustomerImpl.
	 */
	@Override
	@ManyToOne(targetEntity = CustomerImpl.class)
	public Customer getOwner() {
		return owner;
	}

	public void setOwner(Customer owner) {
		this.owner = owner;
	}

	public Date getFromTime() {
		return fromTime;
	}

	public void setFromTime(Date fromTime) {
		this.fromTime = fromTime;
	}

	public Date getToTime() {
		return toTime;
	}

	public void setToTime(Date toTime) {
		this.toTime = toTime;
	}

	public Date getGeneratedTime() {
		return generatedTime;
	}

	public void setGeneratedTime(Date generatedTime) {
		this.generatedTime = generatedTime;
	}

	/**
	 * Many-to-one link to a ServiceProviderImpl.
	 */
	@ManyToOne(targetEntity = ServiceProviderImpl.class)
	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
}
