/*
 * Stores one service provider's settings as a JPA entity in the SERVICE_PROVIDER table, using
 * property access because the mapping annotations sit on the getters. Plain settings live in
 * fields, while list-valued settings are kept as single text columns and converted through
 * ListToStringUtil by transient list accessors. Name and address are not stored here but read from
 * and written to the linked BaseAccount, so that account must be set before those accessors are
 * used. Several getters replace null with a default, and because the persistence provider reads
 * through the getters, those defaults are what it sees when saving.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.security.Account;
import no.fenreza.security.Address;
import no.fenreza.security.jpa.BaseAccount;

@Entity
@Table(name = "SERVICE_PROVIDER")
public class ServiceProviderImpl implements ServiceProvider, Serializable {
	private static final long serialVersionUID = -7506312434881482250L;

	/**
	 * Required one-to-one account that holds the name and address; getName, setName, getAddress
	 * and setAddress dereference it directly.
	 */
	private BaseAccount baseAccount;
	/**
	 * Optional administrator user; setAdministrator also copies its base user onto baseAccount
	 * when both are present.
	 */
	private FinditUser administrator;

	private Long id;
	private Long version;
	private String resourceId;
	private String domainCode;
	private String cssReference;
	private Date dateCreated;
	private Date dateCounted;

	private String serviceIdentifier;
	private String servicePassword;
	private String urlContextPath;
	private String baseUrl;
	private String supportEmail;
	private String supportPhoneNumber;
	private String noreplyEmail;
	private String messageLinkToAsset;

	private String timeZone;

	/**
	 * Legacy packages value mapped to the column named packages, kept apart from packagesString,
	 * which holds the current TEXT column that getPackages reads.
	 */
	private String deprecatedPackagesString;
	private String packagesString;
	private Boolean googleEnabled;
	private Boolean statKartEnabled;
	private Boolean qqMapEnabled;
	private String serviceOwnerLimitation;
	/**
	 * Starts false for new instances, but getDeleted has no null default, so a null loaded from
	 * the row comes back as null.
	 */
	private Boolean deleted = false;

	/**
	 * Starts false, and the getter also turns a loaded null into false.
	 */
	private Boolean usePublicResourcesByDefault = false;

	/** List of approved devices */
	private String approvedDevicesString;

	private String language;

	/**
	 * Null means unset; both history getters then report 90, and the four-argument constructor can
	 * preset either value.
	 */
	private Long historyTimeToLiveMaximum = null;
	private Long historyTimeToLiveDefault = null;
	private String approvedAlarmCentersString;
	private Boolean hideFenrezaBranding;

	private Boolean zoneOnlyCenterInsideDefault;

	private Boolean extendedActivityLoggingEnabled;

	private Boolean deleteDeviceFromCustomer;
	private String reportHeaderHtml;
	private String reportFooterHtml;
	private String actionHeaderHtml;
	private String actionFooterHtml;

	/**
	 * Sets the creation time to now and starts the text settings as empty strings, so those
	 * getters return "" rather than null until a value is loaded or set.
	 */
	public ServiceProviderImpl() {
		super();
		this.dateCreated = new Date();
		this.supportEmail = "";
		this.supportPhoneNumber = "";
		this.serviceOwnerLimitation = "";
		this.packagesString = "";
		this.deprecatedPackagesString = "";
	}

	/**
	 * Presets the id, the history limits and the time zone. Because equals and hashCode use only
	 * the id, the result equals any saved provider with the same id.
	 */
	public ServiceProviderImpl(Long serviceProviderId, Long historyTimeToLiveDefault, Long historyTimeToLiveMaximum,
			String timeZone) {
		this();
		this.id = serviceProviderId;
		this.historyTimeToLiveDefault = historyTimeToLiveDefault;
		this.historyTimeToLiveMaximum = historyTimeToLiveMaximum;
		this.timeZone = timeZone;
	}

	@Override
	@Id
	@GeneratedValue
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getDeleteDeviceFromCustomer() {
		return deleteDeviceFromCustomer;
	}

	public void setDeleteDeviceFromCustomer(Boolean deleteDeviceFromCustomer) {
		this.deleteDeviceFromCustomer = deleteDeviceFromCustomer;
	}

	@Override
	public String getNoreplyEmail() {
		return noreplyEmail;
	}

	@Override
	public void setNoreplyEmail(String noreplyEmail) {
		this.noreplyEmail = noreplyEmail;
	}

	@Override
	public String getMessageLinkToAsset() {
		return messageLinkToAsset;
	}

	@Override
	public void setMessageLinkToAsset(String messageLinkToAsset) {
		this.messageLinkToAsset = messageLinkToAsset;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getReportHeaderHtml() {
		return reportHeaderHtml;
	}

	@Override
	public void setReportHeaderHtml(String reportHeaderHtml) {
		this.reportHeaderHtml = reportHeaderHtml;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getReportFooterHtml() {
		return reportFooterHtml;
	}

	@Override
	public void setReportFooterHtml(String reportFooterHtml) {
		this.reportFooterHtml = reportFooterHtml;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getActionHeaderHtml() {
		return actionHeaderHtml;
	}

	@Override
	public void setActionHeaderHtml(String actionHeaderHtml) {
		this.actionHeaderHtml = actionHeaderHtml;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getActionFooterHtml() {
		return actionFooterHtml;
	}

	@Override
	public void setActionFooterHtml(String actionFooterHtml) {
		this.actionFooterHtml = actionFooterHtml;
	}

	@Override
	public String getResourceId() {
		// With no stored id, a WEB application gets a new random UUID on the first call, and it is
		// kept in the field. Later calls and saves therefore see the same value until
		// setResourceId is used. Any other application type gets null.
		if (this.resourceId == null && Environment.getApplicationType() == Environment.Application.WEB) {
			this.resourceId = UUID.randomUUID().toString();
		}
		return this.resourceId;
	}

	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public Boolean getHideFenrezaBranding() {
		return this.hideFenrezaBranding == null ? false : this.hideFenrezaBranding;
	}

	public void setHideFenrezaBranding(Boolean hideFenrezaBranding) {
		this.hideFenrezaBranding = hideFenrezaBranding;
	}

	@Override
	public Boolean getUsePublicResourcesByDefault() {
		return this.usePublicResourcesByDefault == null ? false : this.usePublicResourcesByDefault;
	}

	public void setUsePublicResourcesByDefault(Boolean usePublicResourcesByDefault) {
		this.usePublicResourcesByDefault = usePublicResourcesByDefault;
	}

	/**
	 * No default here, so an unset value is returned as null, unlike the flags that fall back to
	 * false.
	 */
	@Override
	public Boolean getZoneOnlyCenterInsideDefault() {
		return zoneOnlyCenterInsideDefault;
	}

	public void setZoneOnlyCenterInsideDefault(Boolean zoneOnlyCenterInsideDefault) {
		this.zoneOnlyCenterInsideDefault = zoneOnlyCenterInsideDefault;
	}

	@Override
	public Boolean getExtendedActivityLoggingEnabled() {
		return extendedActivityLoggingEnabled;
	}

	@Override
	public void setExtendedActivityLoggingEnabled(Boolean extendedActivityLoggingEnabled) {
		this.extendedActivityLoggingEnabled = extendedActivityLoggingEnabled;
	}

	@Override
	public String getServiceOwnerLimitation() {
		return this.serviceOwnerLimitation;
	}

	public void setServiceOwnerLimitation(String serviceOwnerLimitation) {
		this.serviceOwnerLimitation = serviceOwnerLimitation;
	}

	@Override
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public String getLanguage() {
		return this.language;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * One TEXT column; getApprovedDevices and setApprovedDevices convert it to and from a list, so
	 * changing a returned list leaves this string as it was until the list is passed back through
	 * setApprovedDevices.
	 */
	@Override
	@Column(columnDefinition = "TEXT")
	public String getApprovedDevicesString() {
		return approvedDevicesString;
	}

	public void setApprovedDevicesString(String approvedDevicesString) {
		this.approvedDevicesString = approvedDevicesString;
	}

	@Transient
	public List<String> getApprovedDevices() {
		return ListToStringUtil.deserialize(getApprovedDevicesString());
	}

	@Transient
	public void setApprovedDevices(List<String> approvedDevices) {
		setApprovedDevicesString(ListToStringUtil.serialize(approvedDevices));
	}

	/**
	 * Same pattern as the approved devices: a TEXT column with list accessors below that convert
	 * through ListToStringUtil.
	 */
	@Column(columnDefinition = "TEXT")
	public String getApprovedAlarmCentersString() {
		return approvedAlarmCentersString;
	}

	public void setApprovedAlarmCentersString(String approvedAlarmCentersString) {
		this.approvedAlarmCentersString = approvedAlarmCentersString;
	}

	@Transient
	public List<String> getApprovedAlarmCenters() {
		return ListToStringUtil.deserialize(getApprovedAlarmCentersString());
	}

	@Transient
	public void setApprovedAlarmCenters(List<String> approvedAlarmCenters) {
		setApprovedAlarmCentersString(ListToStringUtil.serialize(approvedAlarmCenters));
	}

	/**
	 * Mapped to the column named packages; getPackages and setPackages never touch it, they use
	 * only packagesString.
	 */
	@Override
	@Deprecated
	@Column(name = "packages")
	public String getDeprecatedPackagesString() {
		return this.deprecatedPackagesString;
	}

	@Deprecated
	public void setDeprecatedPackagesString(String packagesString) {
		this.deprecatedPackagesString = packagesString;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getPackagesString() {
		return this.packagesString;
	}

	public void setPackagesString(String packagesString) {
		this.packagesString = packagesString;
	}

	@Override
	@Transient
	public List<String> getPackages() {
		return ListToStringUtil.deserialize(getPackagesString());
	}

	@Transient
	public void setPackages(List<String> packages) {
		setPackagesString(ListToStringUtil.serialize(packages));
	}

	/**
	 * Returns 90 when unset, so a provider built with the no-argument constructor reports 90 for
	 * both maximum and default; nothing here checks that the default stays at or below the
	 * maximum.
	 */
	@Override
	public Long getHistoryTimeToLiveMaximum() {
		return this.historyTimeToLiveMaximum == null ? 90 : this.historyTimeToLiveMaximum;
	}

	public void setHistoryTimeToLiveMaximum(Long historyTimeToLiveMaximum) {
		this.historyTimeToLiveMaximum = historyTimeToLiveMaximum;
	}

	@Override
	public Long getHistoryTimeToLiveDefault() {
		return this.historyTimeToLiveDefault == null ? 90 : this.historyTimeToLiveDefault;
	}

	public void setHistoryTimeToLiveDefault(Long historyTimeToLiveDefault) {
		this.historyTimeToLiveDefault = historyTimeToLiveDefault;
	}

	@Override
	public String getServiceIdentifier() {
		return this.serviceIdentifier;
	}

	public void setServiceIdentifier(String serviceIdentifier) {
		this.serviceIdentifier = serviceIdentifier;
	}

	@Override
	public String getServicePassword() {
		return this.servicePassword;
	}

	public void setServicePassword(String servicePassword) {
		this.servicePassword = servicePassword;
	}

	@Override
	public String getUrlContextPath() {
		return this.urlContextPath;
	}

	public void setUrlContextPath(String urlContextPath) {
		this.urlContextPath = urlContextPath;
	}

	@Override
	public String getBaseUrl() {
		return this.baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public Boolean getDeleted() {
		return this.deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Null reads as false, as it does for the StatKart and QQ map flags below.
	 */
	@Override
	public Boolean getGoogleEnabled() {
		return this.googleEnabled == null ? false : this.googleEnabled;
	}

	public void setGoogleEnabled(Boolean googleEnabled) {
		this.googleEnabled = googleEnabled;
	}

	public Boolean getStatKartEnabled() {
		return this.statKartEnabled == null ? false : this.statKartEnabled;
	}

	public void setStatKartEnabled(Boolean statKartEnabled) {
		this.statKartEnabled = statKartEnabled;
	}

	public Boolean getQqMapEnabled() {
		return this.qqMapEnabled == null ? false : this.qqMapEnabled;
	}

	public void setQqMapEnabled(Boolean qqMapEnabled) {
		this.qqMapEnabled = qqMapEnabled;
	}

	@Override
	public Date getDateCreated() {
		return this.dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	@Override
	public Date getDateCounted() {
		return this.dateCounted;
	}

	public void setDateCounted(Date dateCounted) {
		this.dateCounted = dateCounted;
	}

	@Override
	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	@Override
	public String getDomainCode() {
		return this.domainCode;
	}

	public void setDomainCode(String domainCode) {
		this.domainCode = domainCode;
	}

	@Override
	public String getSupportEmail() {
		return this.supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	@Override
	public String getSupportPhoneNumber() {
		return this.supportPhoneNumber;
	}

	public void setSupportPhoneNumber(String supportPhoneNumber) {
		this.supportPhoneNumber = supportPhoneNumber;
	}

	@Override
	public String getCssReference() {
		return this.cssReference;
	}

	public void setCssReference(String cssReference) {
		this.cssReference = cssReference;
	}

	@Override
	@Transient
	public String getName() {
		return baseAccount.getName();
	}

	@Transient
	public void setName(String name) {
		baseAccount.setName(name);
	}

	/**
	 * Same delegation as the name: the address belongs to baseAccount and needs it set first.
	 */
	@Override
	@Transient
	public Address getAddress() {
		return baseAccount.getAddress();
	}

	@Transient
	public void setAddress(Address address) {
		baseAccount.setAddress(address);
	}

	/**
	 * CascadeType.ALL means persisting, merging or removing this provider applies the same
	 * operation to the administrator.
	 */
	@Override
	@ManyToOne(optional = true, targetEntity = FinditUserImpl.class, cascade = { CascadeType.ALL })
	public FinditUser getAdministrator() {
		return administrator;
	}

	/**
	 * The copy to baseAccount happens only when both are non-null. Passing null clears this field
	 * but leaves the account's administrator unchanged, and calling setBaseAccount afterwards
	 * skips the copy, so set the account first.
	 */
	public void setAdministrator(FinditUser administrator) {
		this.administrator = administrator;

		if (this.baseAccount != null && administrator != null) {
			this.baseAccount.setAdministrator(administrator.getBaseUser());
		}
	}

	/**
	 * Required, with all operations cascaded to the account; the getter exposes it as Account
	 * while the setter takes BaseAccount.
	 */
	@Override
	@OneToOne(optional = false, targetEntity = BaseAccount.class, cascade = { CascadeType.ALL })
	public Account getBaseAccount() {
		return baseAccount;
	}

	public void setBaseAccount(BaseAccount baseAccount) {
		this.baseAccount = baseAccount;
	}

	/**
	 * Identity is the database id alone. An unsaved instance (null id) equals only
	 * itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ServiceProviderImpl) {
			ServiceProviderImpl other = (ServiceProviderImpl) obj;
			// With an id, any provider object carrying the same id is equal, for example two
			// separately loaded copies with id 7. An other with a null id gives false because
			// Long.equals(null) is false.
			if (this.id == null) {
				return this == other;
			} else {
				return this.id.equals(other.getId());
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 while unsaved, in line with equals. The hash changes once an id is assigned, so an
	 * unsaved instance should not stay in a hash-based set or map across the save that assigns it.
	 */
	@Override
	public int hashCode() {
		if (this.id == null) {
			return 0;
		} else {
			return this.id.hashCode();
		}
	}
}
