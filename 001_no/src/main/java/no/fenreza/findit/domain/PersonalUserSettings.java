/*
 * Holds one user's display and alert preferences as a JPA entity in the WIDGET_SETTINGS table,
 * linked many-to-one to its owner. Mapping annotations sit on the getters because @Id is on getId,
 * so JPA uses property access and reads and writes values through these accessors. Nullable
 * wrapper fields are paired with getters that substitute a fallback, so a row with NULL columns
 * reads the same as a freshly constructed object.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "WIDGET_SETTINGS")
public class PersonalUserSettings implements Serializable {
  private static final long serialVersionUID = 546343252317062015L;
  private Long id;
  private boolean alwaysShowPopup;
  private boolean alwaysShowLocationPopup;
  private Boolean allowTodayTimestamp;
  private Boolean decimalDegrees;
  private Boolean alphabeticalZoneLists;
  private Long maxItemsPerPage;
  private Long dashboardWidth;
  private Long alarmSound;
  private FinditUser owner;
  private String meta;

  /**
   * Sets defaults that match the getter fallbacks, so maxItemsPerPage 15 and dashboardWidth 3 read
   * the same whether set here or supplied by the getter for a NULL column; alarmSound and
   * alphabeticalZoneLists get no value here and rely on their getters.
   */
  public PersonalUserSettings() {
    this.alwaysShowPopup = true;
    this.alwaysShowLocationPopup = false;
    this.allowTodayTimestamp = true;
    maxItemsPerPage = 15l;
    dashboardWidth = 3l;
    this.decimalDegrees = false;
    meta = null;
  }

  @Id
  @GeneratedValue
  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Column(columnDefinition = "TEXT")
  public String getMeta() {
    return meta;
  }

  public void setMeta(String meta) {
    this.meta = meta;
  }

  /**
   * Returns 1 when no sound was stored, since the constructor leaves this field null.
   */
  public Long getAlarmSound() {
    if (alarmSound == null)
      return 1l;
    return alarmSound;
  }

  public void setAlarmSound(Long alarmSound) {
    this.alarmSound = alarmSound;
  }

  public Long getMaxItemsPerPage() {
    if (maxItemsPerPage == null)
      return 15l;
    return maxItemsPerPage;
  }

  public void setMaxItemsPerPage(Long maxItemsPerPage) {
    this.maxItemsPerPage = maxItemsPerPage;
  }

  public Long getDashboardWidth() {
    if (dashboardWidth == null)
      return 3l;
    return dashboardWidth;
  }

  public void setDashboardWidth(Long dashboardWidth) {
    this.dashboardWidth = dashboardWidth;
  }

  /**
   * This field is a primitive boolean, so it never reads as null and needs no fallback, unlike the
   * Boolean settings below.
   */
  public boolean getAlwaysShowPopup() {
    return alwaysShowPopup;
  }

  public void setAlwaysShowPopup(boolean alwaysShowPopup) {
    this.alwaysShowPopup = alwaysShowPopup;
  }

  public boolean getAlwaysShowLocationPopup() {
    return alwaysShowLocationPopup;
  }

  public void setAlwaysShowLocationPopup(boolean alwaysShowLocationPopup) {
    this.alwaysShowLocationPopup = alwaysShowLocationPopup;
  }

  public Boolean getDecimalDegrees() {
    return decimalDegrees != null ? decimalDegrees : false;
  }

  public void setDecimalDegrees(Boolean decimalDegrees) {
    this.decimalDegrees = decimalDegrees;
  }

  public Boolean getAlphabeticalZoneLists() {
    return alphabeticalZoneLists != null ? alphabeticalZoneLists : false;
  }

  public void setAlphabeticalZoneLists(Boolean alphabeticalZoneLists) {
    this.alphabeticalZoneLists = alphabeticalZoneLists;
  }

  @ManyToOne(targetEntity = FinditUserImpl.class)
  public FinditUser getOwner() {
    return owner;
  }

  public void setOwner(FinditUser owner) {
    this.owner = owner;
  }

  public void setAllowTodayTimestamp(Boolean allow) {
    this.allowTodayTimestamp = allow;
  }
  /**
   * A null value reads as true, matching the constructor default.
   */
  public Boolean getAllowTodayTimestamp() {
    return allowTodayTimestamp == null ? true : allowTodayTimestamp;
  }

}
