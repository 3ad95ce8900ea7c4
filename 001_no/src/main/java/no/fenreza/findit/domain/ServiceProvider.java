/*
 * Declares what callers can read about a service provider: branding and resource flags, its base
 * account and administrator, contact and support details, locale and time zone, history retention
 * limits, package lists and HTML fragments for reports and actions. Only a few of these have
 * setters here, so most values are read-only through this type. SensorDeviceImpl falls back to a
 * provider's getId() when it holds no stored serviceProviderId.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.List;

import no.fenreza.security.Account;
import no.fenreza.security.Address;

public interface ServiceProvider extends Owner {

    String getResourceId();

    void setResourceId(String resourceId);

    /**
     * Boolean wrappers here and below allow a null result, so callers must handle null as well as
     * true and false.
     */
    Boolean getHideFenrezaBranding();

    Boolean getUsePublicResourcesByDefault();

    Account getBaseAccount();

    FinditUser getAdministrator();

    Address getAddress();

    Long getVersion();

    String getName();

    String getCssReference();

    String getDomainCode();

    Date getDateCreated();

    Date getDateCounted();

    Long getHistoryTimeToLiveMaximum();

    /**
     * The maximum and default retention values are separate getters, and nothing in this interface
     * ties one to the other.
     */
    Long getHistoryTimeToLiveDefault();

    String getServiceIdentifier();

    String getSupportEmail();

    String getServicePassword();

    String getUrlContextPath();

    String getBaseUrl();

    String getSupportPhoneNumber();

    String getTimeZone();

    List<String> getPackages();

    Boolean getGoogleEnabled();

    String getServiceOwnerLimitation();

    String getApprovedDevicesString();

    String getPackagesString();

    String getDeprecatedPackagesString();

    String getLanguage();

    void setLanguage(String language);

    // Only center of zone is allowed inside by default
    Boolean getZoneOnlyCenterInsideDefault();

    String getNoreplyEmail();

    void setNoreplyEmail(String noreplyEmail);

    String getMessageLinkToAsset();

    void setMessageLinkToAsset(String messageLinkToAsset);

    String getReportHeaderHtml();

    String getReportFooterHtml();

    String getActionHeaderHtml();

    void setActionHeaderHtml(String html);

    void setReportHeaderHtml(String html);

    void setReportFooterHtml(String html);

    String getActionFooterHtml();

    void setActionFooterHtml(String html);

    Boolean getExtendedActivityLoggingEnabled();

    void setExtendedActivityLoggingEnabled(Boolean activityLoggingEnabled);

}
