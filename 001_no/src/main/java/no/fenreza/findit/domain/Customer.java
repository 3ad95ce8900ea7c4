/*
 * Customer contract extending Owner. It gives read access to a customer's identity, base account,
 * owner user, address, service provider, rules, SMS limits, report settings, map and
 * address-lookup choices, and many feature flags; setters exist for only part of these. Several
 * settings appear in two shapes, a Map or List accessor paired with a String accessor, as with
 * additional properties, message data, report recipients, report status and report components.
 * Flags and limits use Boolean, Long and Integer wrappers, so an implementation may return null,
 * and callers that unbox them must check first.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.fenreza.security.Account;
import no.fenreza.security.Address;

public interface Customer extends Owner {


    String getResourceId();
    void setResourceId(String resourceId);
	
	Account getBaseAccount();

	FinditUser getAccountOwner();
	
	Address getAddress();

	String getDomainCode();

	Long getVersion();

	String getName();

    Boolean getDeleted();

	Long getRuleCacheVersion();

    void setRuleCacheVersion(Long ruleCacheVersion);

	List<Rule> getRules();

	ServiceProvider getServiceProvider();

    void setServiceProvider(ServiceProvider serviceProvider);

    /**
     * Like the other Boolean flags here, this getter can yield null, so unboxing straight into a
     * boolean risks NullPointerException.
     */
    Boolean getMaxOneUserNotificationSubscriptionPerApp();

    void setMaxOneUserNotificationSubscriptionPerApp(Boolean maxOneUserNotificationSubscriptionPerApp);

    Boolean getStrongPasswordRequired();

    void setStrongPasswordRequired(Boolean strongPasswordRequired);

	String getCssReference();

	Date getDateDrools5Changed();

	void setDateDrools5Changed(Date dateDrools5Changed);

	Date getDateDrools5Read();

	void setDateDrools5Read(Date dateDrools5Read);

	Date getDateCreated();

	Date getDateCounted();

	Date getDateChanged();

	Boolean getZoneOnlyCenterInside();

	Date getDateRead();

	void setDateRead(Date dateRead);

	Date getDateLocked();

	void setDateChanged(Date date);

	String getSupportEmail();

	Boolean getUsingProviderSupportEmail();

	void setAdditionalPropertiesString(String additionalPropertiesString);

	String getAdditionalPropertiesString();

	Map<String,String> getAdditionalProperties();

	void setAdditionalProperties(Map<String,String> props);

	String getLogicController();

	void setLogicController(String controllerString);

	String getTimeZone();

	List<String> getPackages();

	List<String> getMessageData();

	String getMessageDataString();

	void setMessageData(List<String> messageData);

	void setMessageDataString(String messageDataString);

	Long getRuleCount();

	void setRuleCount(Long ruleCount);

	Boolean isDemoAccount();

	void setDemoAccount(Boolean isDemoAccount);

	Boolean getUsePublicResources();

	/**
	 * Report recipients, status and components each have a Map form and a String form with
	 * separate setters; nothing in this interface says which form is authoritative.
	 */
	void setReportRecipients(Map<String, String> reportRecipientMap);

	Map<String, String> getReportRecipients();

	void setReportStatus(Map<String, String> reportStatusMap);

	Map<String, String> getReportStatus();

	String getReportRecipientsString();

	void setReportRecipientsString(String reportRecipientsString);

	String getReportStatusString();

	void setReportStatusString(String reportStatusString);

	Boolean isAlarmCenter();

	void setAlarmCenter(Boolean isAlarmCenter);

	void setReportComponents(Map<String, String> reportComponentsMap);

	Map<String, String> getReportComponents();

	String getReportComponentsString();

	void setReportComponentsString(String componentsString);

	/**
	 * Two history time-to-live getters are declared, one explicitly in milliseconds; the unit of
	 * the other is not stated here.
	 */
	Long getHistoryTimeToLiveInMillis();

	Long getHistoryTimeToLive();

	/**
	 * The daily, monthly and total SMS caps are Long wrappers, and getSmsResetDate sits alongside
	 * them.
	 */
	Long getMaxSmsPerDay();

	Long getMaxSmsPerMonth();

	Long getMaxSmsTotal();

	Date getSmsResetDate();

	String getPackagesString();

	String getDeprecatedPackagesString();

	Boolean getStatKartEnabled();

	Boolean getQqMapEnabled();

	Boolean getGoogleEnabled();

	CustomerAddressLookupSetting getAddressLookup();

	String getGroupNameDeprecated();

	void setGroupNameDeprecated(String customerGroupName);

	Boolean isLastRuleEngineLoadOK();

	void setLastRuleEngineLoadOK(Boolean isLastRuleEngineLoadOK);

	CustomerMapSetting getMapSetting();

	String getLanguage();
	void setLanguage(String lang);

	/**
	 * Both the ServiceProvider object and its id have their own setters, and nothing in this
	 * interface keeps the two in step.
	 */
	Long getServiceProviderId();
	void setServiceProviderId(Long providerId);

	Boolean isDeviceOnly();
	void setDeviceOnly(Boolean deviceOnly);

	Boolean isLibrary();
	void setLibrary(Boolean library);

	Boolean getOverrideActionsEnabled();
	void setOverrideActionsEnabled(Boolean overrideActionsEnabled);

	Boolean getExtendedActivityLoggingEnabled();
	void setExtendedActivityLoggingEnabled(Boolean extendedActivityLoggingEnabled);

	Boolean getDeleteDeviceFromCustomer();
	void setDeleteDeviceFromCustomer(Boolean deleteDevice);

	Integer getMinimumSecurityLevel();
	void setMinimumSecurityLevel(Integer level);

	Boolean getUsersRestrictedByDefault();
	void setUsersRestrictedByDefault(Boolean value);

	/**
	 * A Set, so adding the same id twice keeps a single copy.
	 */
	Set<String> getIdportenBehalfOfIds();
	void setIdportenBehalfOfIds(Set<String> ids);

}
