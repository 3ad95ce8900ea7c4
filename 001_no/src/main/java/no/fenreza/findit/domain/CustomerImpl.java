/*
 * Holds one customer account as a JPA entity mapped to the CUSTOMER table, with its mapping
 * annotations on the getters, so the persistence provider reads and writes state through them.
 * Many getters replace a null field with a default, and two of those defaults depend on the
 * application type reported by Environment. Because of property access, a default returned by a
 * mapped getter is also the value that gets stored. List, set and map settings live in string
 * columns and are converted on each call by ListToStringUtil and MapToStringUtil. Name and address
 * are delegated to the cascaded BaseAccount, and rules form a lazily loaded one-to-many whose
 * foreign key belongs to each rule's owner.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;
import no.fenreza.security.Account;
import no.fenreza.security.Address;
import no.fenreza.security.jpa.BaseAccount;

@Entity
@Table(name = "CUSTOMER")
public class CustomerImpl implements Customer, Serializable {

	private static final long serialVersionUID = 18381982313428060L;
	
	/**
	 * Many-to-one link; setServiceProvider also copies the provider's id into serviceProviderId.
	 */
	private ServiceProvider serviceProvider;	
	/**
	 * One-to-one account that is saved and removed together with this customer; getName, setName,
	 * getAddress and setAddress read and write through it.
	 */
	private BaseAccount baseAccount;
	private FinditUser accountOwner;
	/**
	 * Persisted through getResourceId, which may fill this field lazily in the WEB application.
	 */
	private String resourceId;
	
	private String domainCode;
	private String cssReference;
	
	private Date dateCreated;
	private Date dateCounted;
	/**
	 * Database-generated key and the whole of this entity's identity in equals and hashCode.
	 */
	private Long id;
	private Long serviceProviderId;
	private Long version;
	/**
	 * Starts as an empty list so addRule works on a new, unsaved customer; the provider may
	 * replace it through setRules.
	 */
	private List<Rule> rules = new ArrayList<Rule>();
	private Date dateChanged;
	private Date dateRead;
	private Date dateLocked;

	// Rule engine status
	private String logicController;
	private String groupName;
	private ShareLevel shareLevel;
	private String supportEmail;
	private Boolean usingProviderSupportEmail;
	/**
	 * This field and the three report strings below are stored as TEXT and read as maps through
	 * MapToStringUtil.
	 */
	private String additionalPropertiesString;
	private String reportStatusString;
	private String reportRecipientsString;
	private String reportComponentsString;
	private String timeZone;
	/**
	 * Stored in the legacy packages column, while packagesString gets its own column.
	 */
	private String deprecatedPackagesString;
	private String packagesString;
	private String messageDataString;

	private Boolean deleted = false;
	private Long ruleCount;
	private Boolean demoAccount = false;
	private Boolean alarmCenter = false;
	private Boolean library = false;
	private Boolean automaticallyAcceptAlarmCenter = false;
	
	// These properties filter which resources a customer account will use
	private String includeGuardsOfType = null;
	private String includeGuardsWithPropertyKey = null;
	private String includeGuardsWithPropertyValue = null;
	
	/**
	 * Field initializers like these apply under every constructor, unlike the defaults set only in
	 * the no-argument constructor.
	 */
	private Boolean usePublicResources = false;
	private Boolean managedByServiceProvider = false;
	/**
	 * Left null by default; the googleEnabled and statKartEnabled getters return it unchanged,
	 * while getQqMapEnabled maps null to false.
	 */
	private Boolean googleEnabled;
	private Boolean statKartEnabled;
	private Boolean qqMapEnabled;
	private Boolean lastRuleEngineLoadOK;
	/**
	 * Null means automatic: getAddressLookup then picks GOOGLE or OSM from googleEnabled.
	 */
	private CustomerAddressLookupSetting addressLookupSetting = null;
	private CustomerMapSetting mapSetting = null;
	/**
	 * Null here and in the two limits below means the getter defaults of 100 per day, 3100 per
	 * month and 10000 in total.
	 */
	private Long maxSmsPerDay = null;
	private Long maxSmsPerMonth = null;
	private Long maxSmsTotal = null;
	/**
	 * Null falls back to dateCreated, and then to the epoch.
	 */
	private Date smsResetDate = null;
	/**
	 * Counted in days; getHistoryTimeToLiveInMillis converts it to milliseconds.
	 */
	private Long historyTimeToLive = null;
	private String language;
	
	private String crmIdentifier;
	private String crmUrl;

	private String contactInfo;
	private String note;
	private Boolean deviceOnly;
	private Boolean zoneOnlyCenterInside;
	
	private Boolean overrideActionsEnabled;
	/**
	 * Serialized list of ids; getIdportenBehalfOfIds reads it as a set.
	 */
	private String idportenBehalfOfIdsString;
	private Boolean extendedActivityLoggingEnabled;
	
	private Boolean deleteDeviceFromCustomer;

	/**
	 * Null resolves to 1 in the WEB application and stays null elsewhere.
	 */
	private Integer minimumSecurityLevel;
	private Boolean usersRestrictedByDefault;
	private Boolean maxOneUserNotificationSubscriptionPerApp;
	private Boolean strongPasswordRequired;

	private Long ruleCacheVersion;
	private Date dateDrools5Changed;
	private Date dateDrools5Read;

	/**
	 * Full defaults for a new customer: both timestamps set to now, DEFAULT share level, empty
	 * support-email, package and message strings, provider support email in use, and
	 * logicController "activated".
	 */
	public CustomerImpl() {
		super();
		this.dateCreated = new Date();
		this.dateChanged = new Date();
		this.shareLevel = ShareLevel.DEFAULT;
		this.usingProviderSupportEmail = true;
		this.supportEmail = "";
		this.packagesString = "";
		this.deprecatedPackagesString = "";
		this.messageDataString = "";
		this.logicController = "activated";
		this.alarmCenter = false;
		this.library = false;
	}

	/**
	 * Sets only id and status, so dateCreated, dateChanged, shareLevel, supportEmail and the
	 * package strings stay null, and only the field initializers and the getters' null defaults
	 * apply. For example, getSmsResetDate on such an object returns Date(0), because dateCreated
	 * is null.
	 */
	public CustomerImpl(Long id, String status) {
		super();
		this.id = id;
		this.logicController = status;
	}
	
	/**
	 * Like the two-argument form, but it also carries the change and read timestamps.
	 */
	public CustomerImpl(Long id, String status, Date dateChanged, Date dateRead) {
		super();
		this.id = id;
		this.logicController = status;
		this.dateChanged = dateChanged;
		this.dateRead = dateRead;
	}

	/**
	 * Chains to the two-argument constructor with status "activated", so it also skips the
	 * no-argument defaults.
	 */
	public CustomerImpl(Long id) {
		this(id, "activated");
	}
	
	/**
	 * Builds on CustomerImpl(id); a null usePublicResources here overwrites the field's false, but
	 * getUsePublicResources still reports false.
	 */
	public CustomerImpl(Long id, Boolean usePublicResources,
			Boolean googleEnabled, Boolean statKartEnabled, Boolean qqMapEnabled,
			CustomerAddressLookupSetting addressLookupSetting, CustomerMapSetting mapSetting) {
		this(id);
		this.usePublicResources = usePublicResources;
		this.googleEnabled = googleEnabled;
		this.statKartEnabled = statKartEnabled;
		this.qqMapEnabled = qqMapEnabled;
		this.addressLookupSetting = addressLookupSetting;
		this.mapSetting = mapSetting;
	}
	
	/**
	 * Adds the provider id, deviceOnly and the history time-to-live on top of the seven-argument
	 * form; serviceProviderId is set without any ServiceProvider object.
	 */
	public CustomerImpl(Long id, Long serviceProviderId, Boolean usePublicResources,
			Boolean googleEnabled, Boolean statKartEnabled, Boolean qqMapEnabled,
			CustomerAddressLookupSetting addressLookupSetting, CustomerMapSetting mapSetting,
			Boolean deviceOnly, Long historyTimeToLive) {
		this(id, usePublicResources, googleEnabled, statKartEnabled, qqMapEnabled, addressLookupSetting, mapSetting);
		this.serviceProviderId = serviceProviderId;
		this.deviceOnly = deviceOnly;
		this.historyTimeToLive = historyTimeToLive;
	}
	
	/**
	 * Same as the ten-argument form plus zoneOnlyCenterInside and timeZone; it repeats those
	 * assignments instead of chaining to it.
	 */
	public CustomerImpl(Long id, Long serviceProviderId, Boolean usePublicResources,
			Boolean googleEnabled, Boolean statKartEnabled, Boolean qqMapEnabled,
			CustomerAddressLookupSetting addressLookupSetting, CustomerMapSetting mapSetting,
			Boolean deviceOnly, Long historyTimeToLive, Boolean zoneOnlyCenterInside, String timeZone) {
		this(id, usePublicResources, googleEnabled, statKartEnabled, qqMapEnabled, addressLookupSetting, mapSetting);
		this.serviceProviderId = serviceProviderId;
		this.deviceOnly = deviceOnly;
		this.historyTimeToLive = historyTimeToLive;
		this.zoneOnlyCenterInside = zoneOnlyCenterInside;
		this.timeZone = timeZone;
	}
	
	/**
	 * Since this getter is the mapped property, in WEB a row read without an id gets the generated
	 * UUID written back on its next save.
	 */
	@Override
	public String getResourceId() {
		// When no id has been stored, the WEB application type gets a random UUID on the first
		// call, which is then kept. Every other application
		// type gets null.
		return resourceId == null ? 
				(Environment.getApplicationType() == Environment.Application.WEB ? 
				(resourceId = UUID.randomUUID().toString()) : null) :
				resourceId;
	}

	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	
	@Override
	public Long getRuleCacheVersion() {
		return ruleCacheVersion;
	}

	@Override
	public void setRuleCacheVersion(Long ruleCacheVersion) {
		this.ruleCacheVersion = ruleCacheVersion;
	}

	@Override
	public Date getDateDrools5Changed() {
		return this.dateDrools5Changed;
	}

	@Override
	public void setDateDrools5Changed(Date dateDrools5Changed) {
		this.dateDrools5Changed = dateDrools5Changed;
	}
	
	@Override
	public Date getDateDrools5Read() {
		return this.dateDrools5Read;
	}

	@Override
	public void setDateDrools5Read(Date dateDrools5Read) {
		this.dateDrools5Read = dateDrools5Read;
	}

	/**
	 * The WEB default of 1 is returned through a mapped getter, so a save from WEB stores 1 where
	 * the column was null.
	 */
	@Override
	public Integer getMinimumSecurityLevel() {
		return minimumSecurityLevel == null ? 
				(Environment.getApplicationType() == Environment.Application.WEB ? 1 : null) :
				minimumSecurityLevel;
	}
	
	@Override
	public void setMinimumSecurityLevel(Integer minimumSecurityLevel) {
		this.minimumSecurityLevel = minimumSecurityLevel;
	}

	@Override
	public Boolean getDeleteDeviceFromCustomer() {
		return deleteDeviceFromCustomer;
	}

	@Override
	public void setDeleteDeviceFromCustomer(Boolean deleteDeviceFromCustomer) {
		this.deleteDeviceFromCustomer = deleteDeviceFromCustomer;
	}

	@Override
	public Boolean getStrongPasswordRequired() {
		return strongPasswordRequired;
	}
	
	@Override
	public void setStrongPasswordRequired(Boolean strongPasswordRequired) {
		this.strongPasswordRequired = strongPasswordRequired;
	}

	/**
	 * The column name differs from the property name, so stored values live under
	 * maxOnePushSubscriptionPerApp.
	 */
	@Column(name="maxOnePushSubscriptionPerApp")
	@Override
	public Boolean getMaxOneUserNotificationSubscriptionPerApp() {
		return maxOneUserNotificationSubscriptionPerApp;
	}

	@Override
	public void setMaxOneUserNotificationSubscriptionPerApp(Boolean maxOneUserNotificationSubscriptionPerApp) {
		this.maxOneUserNotificationSubscriptionPerApp = maxOneUserNotificationSubscriptionPerApp;
	}

	@Override
	public Boolean getUsersRestrictedByDefault() {
		return usersRestrictedByDefault;
	}

	@Override
	public void setUsersRestrictedByDefault(Boolean usersRestrictedByDefault) {
		this.usersRestrictedByDefault = usersRestrictedByDefault;
	}

	/**
	 * Null reads as false.
	 */
	@Override
	public Boolean getOverrideActionsEnabled() {
		return overrideActionsEnabled == null ? false : overrideActionsEnabled;
	}

	@Override
	public void setOverrideActionsEnabled(Boolean overrideActionsEnabled) {
		this.overrideActionsEnabled = overrideActionsEnabled;
	}
	
	@Override
	public Boolean getExtendedActivityLoggingEnabled() {
		return extendedActivityLoggingEnabled;
	}

	@Override
	public void setExtendedActivityLoggingEnabled(Boolean extendedActivityLoggingEnabled) {
		this.extendedActivityLoggingEnabled = extendedActivityLoggingEnabled;
	}

	/**
	 * Null reads as an empty string, so the three guard filters always give callers a non-null
	 * string.
	 */
	public String getIncludeGuardsOfType() {
		return includeGuardsOfType == null ? "" : includeGuardsOfType;
	}
	public void setIncludeGuardsOfType(String includeGuardsOfType) {
		this.includeGuardsOfType = includeGuardsOfType;
	}

	public String getCrmIdentifier() {
		return crmIdentifier == null ? "" : crmIdentifier;
	}

	public void setCrmIdentifier(String crmIdentifier) {
		this.crmIdentifier = crmIdentifier;
	}

	public String getCrmUrl() {
		return crmUrl == null ? "" : crmUrl;
	}

	public void setCrmUrl(String crmUrl) {
		this.crmUrl = crmUrl;
	}

	@Override
	public Boolean getZoneOnlyCenterInside() {
		return zoneOnlyCenterInside == null ? false : zoneOnlyCenterInside;
	}
	public void setZoneOnlyCenterInside(Boolean zoneOnlyCenterInside) {
		this.zoneOnlyCenterInside = zoneOnlyCenterInside;
	}

	/**
	 * TEXT column for longer free text; null reads as empty.
	 */
	@Column(columnDefinition="TEXT")
	public String getContactInfo() {
		return contactInfo == null ? "" : contactInfo;
	}
	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	@Column(columnDefinition="TEXT")
	public String getNote() {
		return note == null ? "" : note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	public String getIncludeGuardsWithPropertyKey() {
		return includeGuardsWithPropertyKey == null ? "" : includeGuardsWithPropertyKey;
	}
	public void setIncludeGuardsWithPropertyKey(String includeGuardsWithPropertyKey) {
		this.includeGuardsWithPropertyKey = includeGuardsWithPropertyKey;
	}

	public String getIncludeGuardsWithPropertyValue() {
		return includeGuardsWithPropertyValue == null ? "" : includeGuardsWithPropertyValue;
	}
	public void setIncludeGuardsWithPropertyValue(String includeGuardsWithPropertyValue) {
		this.includeGuardsWithPropertyValue = includeGuardsWithPropertyValue;
	}

	public Boolean getAutomaticallyAcceptAlarmCenter() {
		return automaticallyAcceptAlarmCenter == null ? false : automaticallyAcceptAlarmCenter;
	}
	public void setAutomaticallyAcceptAlarmCenter(
			Boolean automaticallyAcceptAlarmCenter) {
		this.automaticallyAcceptAlarmCenter = automaticallyAcceptAlarmCenter;
	}

	public Boolean getManagedByServiceProvider() {
		return managedByServiceProvider == null ? false : managedByServiceProvider;
	}

	public void setManagedByServiceProvider(Boolean managedByServiceProvider) {
		this.managedByServiceProvider = managedByServiceProvider;
	}

	/**
	 * Returned as is, possibly null; getAddressLookup treats null as disabled.
	 */
	@Override
	public Boolean getGoogleEnabled() {
		return googleEnabled;
	}

	public void setGoogleEnabled(Boolean googleEnabled) {
		this.googleEnabled = googleEnabled;
	}

	@Override
	public Boolean getStatKartEnabled() {
		return statKartEnabled;
	}

	public void setStatKartEnabled(Boolean statKartEnabled) {
		this.statKartEnabled = statKartEnabled;
	}

	/**
	 * Unlike googleEnabled and statKartEnabled, null reads as false here.
	 */
	@Override
	public Boolean getQqMapEnabled() {
		return qqMapEnabled == null?false:qqMapEnabled;
	}

	public void setQqMapEnabled(final Boolean qqMapEnabled) {
		this.qqMapEnabled = qqMapEnabled;
	}

	@Override
	public String getLanguage() {
		return language;
	}
	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Stored by enum constant name, so renaming a constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	public CustomerAddressLookupSetting getAddressLookupSetting() {
		return addressLookupSetting;
	}
	public void setAddressLookupSetting(
			CustomerAddressLookupSetting addressLookupOnServer) {
		this.addressLookupSetting = addressLookupOnServer;
	}

	@Enumerated(EnumType.STRING)
	@Override
	public CustomerMapSetting getMapSetting() {
		return mapSetting;
	}
	public void setMapSetting(CustomerMapSetting mapSetting) {
		this.mapSetting = mapSetting;
	}

	/**
	 * Resolves the effective lookup. With no setting, it picks GOOGLE when googleEnabled is true
	 * and OSM otherwise; an explicit GOOGLE drops to OSM unless googleEnabled is true; any other
	 * explicit setting is returned unchanged. Example: GOOGLE with googleEnabled null gives OSM.
	 */
	@Override
	@Transient
	public CustomerAddressLookupSetting getAddressLookup() {
		if (addressLookupSetting == null){
			if (googleEnabled != null && googleEnabled)
				return CustomerAddressLookupSetting.GOOGLE;
			else
				return CustomerAddressLookupSetting.OSM;
		}
		if (addressLookupSetting == CustomerAddressLookupSetting.GOOGLE &&
				(googleEnabled == null || !googleEnabled))
			return CustomerAddressLookupSetting.OSM;
		return addressLookupSetting;
	}
	
	/**
	 * True exactly when getAddressLookup derives its answer from googleEnabled rather than from a
	 * stored choice.
	 */
	@Transient
	public boolean isAddressLookupAutomatic() {
		return (addressLookupSetting == null);
	}

	/**
	 * Converts days to milliseconds: 30 days gives 30 * 86,400,000 = 2,592,000,000. The Long is
	 * unboxed, so the product is computed in long arithmetic and does not wrap at int range.
	 */
	@Override
	@Transient
	public Long getHistoryTimeToLiveInMillis() {
		if(getHistoryTimeToLive() == null) {
			return null;
		}
		
		return getHistoryTimeToLive() * 24 * 3600 * 1000L;
	}
	@Override
	public Long getHistoryTimeToLive() {
		return historyTimeToLive;
	}

	public void setHistoryTimeToLive(Long historyTimeToLive) {
		this.historyTimeToLive = historyTimeToLive;
	}
	/**
	 * A null limit reads as 100, and through property access that 100 is also what a save writes.
	 */
	@Override
	public Long getMaxSmsPerDay() {
		return maxSmsPerDay == null ? 100 : maxSmsPerDay;
	}
	public void setMaxSmsPerDay(Long maxSmsPerDay) {
		this.maxSmsPerDay = maxSmsPerDay;
	}
	@Override
	public Long getMaxSmsPerMonth() {
		return maxSmsPerMonth == null ? 3100 : maxSmsPerMonth;
	}
	public void setMaxSmsPerMonth(Long maxSmsPerMonth) {
		this.maxSmsPerMonth = maxSmsPerMonth;
	}
	@Override
	public Long getMaxSmsTotal() {
		return maxSmsTotal == null ? 10000 : maxSmsTotal;
	}
	public void setMaxSmsTotal(Long maxSmsTotal) {
		this.maxSmsTotal = maxSmsTotal;
	}
	/**
	 * Falls back to dateCreated, and to the epoch when that is null too, as it is for objects made
	 * by the id-only constructors.
	 */
	@Override
	public Date getSmsResetDate() {
		if (smsResetDate != null)
			return smsResetDate;
		return dateCreated != null ? dateCreated : new Date(0);
	}
	public void setSmsResetDate(Date smsResetDate) {
		this.smsResetDate = smsResetDate;
	}

	/**
	 * An empty string is reported as null, so callers only need a null check.
	 */
	@Override
	public String getTimeZone() {
		return (timeZone == null || timeZone.isEmpty()) ? null : timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * The deprecated list kept in the legacy packages column; getPackages does not read it.
	 */
	@Deprecated
	@Column(name="packages")
	@Override
	public String getDeprecatedPackagesString() {
		return this.deprecatedPackagesString;
	}
	@Deprecated
	public void setDeprecatedPackagesString(String packages) {
		this.deprecatedPackagesString = packages;
	}
	@Override
	public String getPackagesString() {
		return this.packagesString;
	}
	public void setPackagesString(String packages) {
		this.packagesString = packages;
	}

	@Override
	public String getMessageDataString() {
		return this.messageDataString;
	}
	@Override
	public void setMessageDataString(String messageData) {
		this.messageDataString = messageData;
	}
	/**
	 * Parsed from messageDataString on every call; to keep a change, pass the list back to
	 * setMessageData, which serializes it again.
	 */
	@Override
	@Transient
	public List<String> getMessageData() {
		return ListToStringUtil.deserialize(getMessageDataString());
	}
	@Override
	@Transient
	public void setMessageData(List<String> messageData) {
		setMessageDataString(ListToStringUtil.serialize(messageData));
	}
	/**
	 * Same string-backed conversion as getMessageData, over packagesString.
	 */
	@Transient
	@Override
	public List<String> getPackages() {
		return ListToStringUtil.deserialize(getPackagesString());
	}
	@Transient
	public void setPackages(List<String> packages) {
		setPackagesString(ListToStringUtil.serialize(packages));
	}

	/**
	 * Null reads as false.
	 */
	@Override
	public Boolean getUsePublicResources() {
		return usePublicResources == null ? false : usePublicResources;
	}

	public void setUsePublicResources(Boolean usePublicResources) {
		this.usePublicResources = usePublicResources;
	}

	/**
	 * Stored by name; only the no-argument constructor sets DEFAULT, so the other constructors
	 * leave it null.
	 */
	@Enumerated(EnumType.STRING)
	public ShareLevel getShareLevel() {
		return shareLevel;
	}
	public void setShareLevel(ShareLevel shareLevel) {
		this.shareLevel = shareLevel;
	}

	@Override
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * Not a column; the stored foreign key comes from the serviceProvider mapping.
	 */
	@Override
	@Transient
	public Long getServiceProviderId() {
		return serviceProviderId;
	}

	@Override
	@Transient
	public void setServiceProviderId(Long serviceProviderId) {
		this.serviceProviderId = serviceProviderId;
	}

	@Override
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}
	@Override
	public Date getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	
	@Override
	public Date getDateCounted() {
		return dateCounted;
	}

	public void setDateCounted(Date dateCounted) {
		this.dateCounted = dateCounted;
	}
	@Override
	public Date getDateLocked() {
		return dateLocked;
	}

	public void setDateLocked(Date dateLocked) {
		this.dateLocked = dateLocked;
	}
	/**
	 * Delegates to the base account and gives null when none is attached; setName then does
	 * nothing.
	 */
	@Transient
	@Override
	public String getName() {
		return baseAccount != null ? baseAccount.getName() : null;
	}
	@Transient
	public void setName(String name) {
		if (baseAccount != null)
			baseAccount.setName(name);
	}
	/**
	 * Null reads as false.
	 */
	@Override
	public Boolean getDeleted() {
		return deleted != null && deleted;
	}
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public String getDomainCode() {
		return domainCode;
	}
	public void setDomainCode(String domainCode) {
		this.domainCode = domainCode;
	}
	
	@Override
	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}
	
	@Override
	public Boolean getUsingProviderSupportEmail() {
		return usingProviderSupportEmail;
	}
	
	public void setUsingProviderSupportEmail(Boolean usingProviderSupportEmail) {
		this.usingProviderSupportEmail = usingProviderSupportEmail;
	}

	@Override
	public String getCssReference() {
		return cssReference;
	}
	public void setCssReference(String cssReference) {
		this.cssReference = cssReference;
	}

	/**
	 * Delegates to baseAccount with no null check, so an account must be attached before calling
	 * this or setAddress.
	 */
	@Override
	@Transient
	public Address getAddress() {
		return baseAccount.getAddress();
	}
	
	@Transient
	public void setAddress(Address addr) {
		baseAccount.setAddress(addr);
	}
	
	@Override
	@ManyToOne(optional=true, targetEntity=ServiceProviderImpl.class)
	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}
	/**
	 * Copies the provider's id into serviceProviderId; a null provider clears the link but leaves
	 * the earlier id in place.
	 */
	@Override
	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
		if (serviceProvider != null) {
			setServiceProviderId(serviceProvider.getId());
		}
	}
	
	@Override
	@ManyToOne(optional=true, targetEntity=FinditUserImpl.class)
	public FinditUser getAccountOwner() {
		return accountOwner;
	}
	
	public void setAccountOwner(FinditUser accountOwner) {
		this.accountOwner = accountOwner;
	}
	
	/**
	 * Mandatory one-to-one with full cascade, so persisting or removing the customer does the same
	 * to its account. The getter exposes Account, while the setter takes BaseAccount.
	 */
	@Override
	@OneToOne(optional=false, targetEntity=BaseAccount.class, cascade={CascadeType.ALL})
	public Account getBaseAccount() {
		return baseAccount;
	}
	public void setBaseAccount(BaseAccount baseAccount) {
		this.baseAccount = baseAccount;
	}
	/**
	 * Inverse side of the relation: the foreign key follows each RuleImpl's owner property, which
	 * is why addRule and removeRule set it.
	 */
	@Override
	@OneToMany(mappedBy="owner", targetEntity=RuleImpl.class, cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	public List<Rule> getRules() {
		return rules;
	}
	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}
	/**
	 * Returns false and leaves the rule untouched when the list already contains it, judged by the
	 * rule's own equals. Otherwise it points the rule's owner here, the side the provider stores,
	 * and appends it.
	 */
	public boolean addRule(RuleImpl rule) {
		if (rules.contains(rule))
			return false;
		rule.setOwner(this);
		return rules.add(rule);
	}
	
	/**
	 * Clears the owner before removing, so the provider drops the link; a rule not in the list is
	 * left alone and false is returned.
	 */
	public boolean removeRule(RuleImpl rule) {
		if (rules.contains(rule)) {
			rule.setOwner(null);
			return rules.remove(rule);
		}
		return false;
	}

	/**
	 * Identity is the database id alone. An unsaved customer with a null id equals only
	 * itself, and a saved customer never equals an unsaved one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CustomerImpl) {
			CustomerImpl other = (CustomerImpl)obj;
			if (this.id == null)
				return this == other;
			return this.id.equals(other.getId());
		}
		else
			return false;
	}
	
	/**
	 * Every unsaved customer hashes to 0, which matches equals; the hash changes from 0 to the
	 * id's hash once an id is assigned.
	 */
	@Override
	public int hashCode() {
		if (this.id == null)
			return 0;
		return this.id.hashCode();
	}

	@Override
	public Date getDateChanged() {
		return dateChanged;
	}

	@Override
	public void setDateChanged(Date dateChanged) {
		this.dateChanged = dateChanged;
	}
	
	
	@Override
	public Date getDateRead() {
		return dateRead;
	}

	@Override
	public void setDateRead(Date dateRead) {
		this.dateRead = dateRead;
	}
	
	@Override
	public Long getRuleCount() {
		return ruleCount;
	}

	@Override
	public void setRuleCount(Long ruleCount) {
		this.ruleCount = ruleCount;
	}

	/**
	 * Like isAlarmCenter and isLibrary, null reads as false.
	 */
	@Override
	public Boolean isDemoAccount() {
		return demoAccount == null ? false : demoAccount;
	}
	
	@Override
	public void setDemoAccount(Boolean demoAccount) {
		this.demoAccount = demoAccount;
	}

	@Override
	public Boolean isAlarmCenter() {
		return alarmCenter == null ? false : alarmCenter;
	}

	@Override
	public void setAlarmCenter(Boolean alarmCenter) {
		this.alarmCenter = alarmCenter;
	}

	@Override
	public Boolean isLibrary() {
		return library == null ? false : library;
	}

	@Override
	public void setLibrary(Boolean library) {
		this.library = library;
	}
	
	@Override
	public void setAdditionalPropertiesString(String additionalPropertiesString) {
		this.additionalPropertiesString = additionalPropertiesString;
	}

	/**
	 * TEXT column; null reads as an empty string, which getAdditionalProperties then parses.
	 */
	@Override
	@Column(columnDefinition="TEXT")
	public String getAdditionalPropertiesString() {
		if(additionalPropertiesString==null){
			return "";
		}
		return additionalPropertiesString;
	}

	@Override
	public void setReportStatusString(String reportStatusString) {
		this.reportStatusString = reportStatusString;
	}

	@Override
	@Column(columnDefinition="TEXT")
	public String getReportStatusString() {
		if(reportStatusString == null)
			return "";
		return reportStatusString;
	}

	@Override
	public void setReportRecipientsString(String reportRecipientsString) {
		this.reportRecipientsString = reportRecipientsString;
	}

	@Override
	@Column(columnDefinition="TEXT")
	public String getReportRecipientsString() {
		if(reportRecipientsString == null)
			return "";
		return reportRecipientsString;
	}

	@Override
	public void setReportComponentsString(String reportComponentsString) {
		this.reportComponentsString = reportComponentsString;
	}

	@Override
	@Column(columnDefinition="TEXT")
	public String getReportComponentsString() {
		if(reportComponentsString == null){
			return "";
		}
		return reportComponentsString;
	}

	/**
	 * Parsed afresh on each call; to keep a change, pass the whole map back through
	 * setAdditionalProperties.
	 */
	@Override
	@Transient
	public Map<String, String> getAdditionalProperties() {
		return MapToStringUtil.deserializeMapFromString(getAdditionalPropertiesString());
	}

	@Override
	@Transient
	public void setAdditionalProperties(Map<String, String> additionalProperties) {
		setAdditionalPropertiesString(MapToStringUtil.serializeMapToString(additionalProperties));
	}

	/**
	 * Report status, recipients and components follow the same string-backed pattern as
	 * getAdditionalProperties.
	 */
	@Override
	@Transient
	public Map<String, String> getReportStatus() {
		return MapToStringUtil.deserializeMapFromString(getReportStatusString());
	}

	@Override
	@Transient
	public void setReportStatus(Map<String, String> reportStatus) {
		setReportStatusString(MapToStringUtil.serializeMapToString(reportStatus));
	}

	@Override
	@Transient
	public Map<String, String> getReportRecipients() {
		return MapToStringUtil.deserializeMapFromString(getReportRecipientsString());
	}

	@Override
	@Transient
	public void setReportRecipients(Map<String, String> reportRecipients) {
		setReportRecipientsString(MapToStringUtil.serializeMapToString(reportRecipients));
	}

	@Override
	@Transient
	public Map<String, String> getReportComponents() {
		return MapToStringUtil.deserializeMapFromString(getReportComponentsString());
	}

	@Override
	@Transient
	public void setReportComponents(Map<String, String> reportComponents) {		
		setReportComponentsString(MapToStringUtil.serializeMapToString(reportComponents));
	}
	
	@Override
	public String getLogicController() {
		return logicController;
	}

	@Override
	public void setLogicController(String logicController) {
		this.logicController = logicController;		
	}
	/**
	 * Legacy group name kept under the groupname column.
	 */
	@Override
	@Column(name="groupname")
	@Deprecated
	public String getGroupNameDeprecated() {
		return groupName;
	}
	@Override
	@Deprecated	
	public void setGroupNameDeprecated(String groupName) {
		this.groupName = groupName;
	}
	/**
	 * Unlike the other flags, null reads as true, so a customer with no recorded result counts as
	 * loaded OK.
	 */
	@Override
	public Boolean isLastRuleEngineLoadOK() {
		return lastRuleEngineLoadOK == null ? true : lastRuleEngineLoadOK;
	}
	@Override
	public void setLastRuleEngineLoadOK(Boolean lastRuleEngineLoadOK) {
		this.lastRuleEngineLoadOK = lastRuleEngineLoadOK;
	}
	@Column(columnDefinition="TEXT")
	public String getIdportenBehalfOfIdsString() {
		return idportenBehalfOfIdsString;
	}
	
	public void setIdportenBehalfOfIdsString(String idportenBehalfOfIdsString) {
		this.idportenBehalfOfIdsString = idportenBehalfOfIdsString;
	}
	
	/**
	 * Builds a fresh HashSet from the stored list, so duplicate ids in the string collapse into
	 * one.
	 */
	@Override
	@Transient
	public Set<String> getIdportenBehalfOfIds() {
		return new HashSet<String>(ListToStringUtil.deserialize(getIdportenBehalfOfIdsString()));
	}

	/**
	 * Copies the set into a list for serialization, in the set's iteration order; the set must not
	 * be null, since ArrayList's copy constructor rejects null.
	 */
	@Override
	@Transient
	public void setIdportenBehalfOfIds(Set<String> idportenBehalfOfIds) {
		setIdportenBehalfOfIdsString(ListToStringUtil.serialize(new ArrayList<String>(idportenBehalfOfIds)));
	}

	@Override
	public void setDeviceOnly(Boolean deviceOnly) {
		this.deviceOnly = deviceOnly;		
	}
	/**
	 * Null reads as false.
	 */
	@Override
	public Boolean isDeviceOnly() {
		return deviceOnly == null ? false : deviceOnly;
	}	
}
