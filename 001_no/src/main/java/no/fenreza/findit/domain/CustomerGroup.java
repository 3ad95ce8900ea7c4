/*
 * Declares a named customer group that belongs to a service provider, with a version value and
 * three settings read and written through paired accessors; the id has only a getter.
 */
package no.fenreza.findit.domain;

public interface CustomerGroup {

  Long getId();

  String getResourceId();
  void setResourceId(String resourceId);

  String getName();
  void setName(String name);

  String getDescription();
  void setDescription(String description);

  Long getVersion();
  void setVersion(Long version);

  ServiceProvider getServiceProvider();
  void setServiceProvider(ServiceProvider serviceProvider);

  String getSettingsExternalAssetLink();
  void setSettingsExternalAssetLink(String link);

  Boolean getSettingsStrongPasswordRequired();
  void setSettingsStrongPasswordRequired(Boolean required);

  Boolean getSettingsHidden();
  void setSettingsHidden(Boolean hidden);

  /**
   * Names two of the settings; the hidden setting has accessors but no constant here.
   */
  enum Setting {

    EXTERNAL_ASSET_LINK,
    STRONG_PASSWORD_REQUIRED
    
  }
}
