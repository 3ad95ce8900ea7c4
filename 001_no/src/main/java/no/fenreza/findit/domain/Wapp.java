/*
 * Persistent record of a wapp: a named, typed item owned by a user and a customer, placed by a
 * column and row, with a template flag and five maps kept as strings. JPA annotations sit on the
 * getters, so the provider reads and writes state through these accessors, not the fields. Each
 * map is stored only as a TEXT column string. The matching Map getter and setter convert through
 * MapToStringUtil on every call, so editing a returned map leaves the stored string unchanged
 * until the map is passed back to its setter.
 */
package no.fenreza.findit.domain;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name="WAPP")
public class Wapp {

  private Long id;
  private String name;
  private String type;
  private String variablesString;
  /**
   * Starts at 0, and getColumn also reports null as 0. Because state is read through the getter, a
   * column set to null is written to the database as 0; the same holds for row.
   */
  private Long column=0L;
  private Long row=0L;
  private FinditUser owner;
  private CustomerImpl customer;
  private Boolean wappTemplate;
  private String assetSelectionString;
  private String groupSelectionString;
  private String zoneSelectionString;
  private String searchPropertiesString;

  @Id
  @GeneratedValue
  public Long getId() {
    return id;
  }
  public void setId(Long id) {
    this.id = id;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }
  /**
   * Maps to the isTemplate column; a null flag reads as false, so a wapp whose flag was never set
   * counts as not a template.
   */
  @Column(name="isTemplate")
  public Boolean isWappTemplate() {
    return wappTemplate != null ? wappTemplate : false;
  }
  public void setWappTemplate(final Boolean wappTemplate) {
    this.wappTemplate = wappTemplate;
  }
  /**
   * Stored in sortColumn; null comes back as 0, so code that sorts on column and row never sees a
   * null here.
   */
  @Column(name = "sortColumn")
  public Long getColumn() {
    return column != null ? column : 0L;
  }
  public void setColumn(final Long column) {
    this.column = column;
  }
  @Column(name = "sortRow")
  public Long getRow() {
    return row != null ? row : 0L;
  }
  public void setRow(final Long row) {
    this.row = row;
  }
  /**
   * The field is typed by the FinditUser interface, so targetEntity tells the provider which
   * concrete class to load.
   */
  @ManyToOne(targetEntity = FinditUserImpl.class)
  public FinditUser getOwner() {
    return owner;
  }
  public void setOwner(final FinditUser owner) {
    this.owner = owner;
  }
  /**
   * Exposes the Customer interface, while the field and setter require CustomerImpl, the same
   * class named as targetEntity.
   */
  @ManyToOne(targetEntity = CustomerImpl.class)
  public Customer getCustomer() {
    return customer;
  }
  public void setCustomer(final CustomerImpl customer) {
    this.customer = customer;
  }

  /**
   * TEXT column holding the encoded form of the variables map; this string, not the map, is what
   * gets saved.
   */
  @Column(columnDefinition="TEXT")
  public String getVariablesString() {
    return variablesString;
  }
  public void setVariablesString(String variablesString) {
    this.variablesString = variablesString;
  }
  /**
   * Decoded from variablesString on every call; not mapped to a column.
   */
  @Transient
  public Map<String, String> getVariables() {
    return MapToStringUtil.deserializeMapFromString(getVariablesString());
  }
  /**
   * Overwrites the whole stored string with the encoding of props; entries missing from props are
   * not kept.
   */
  @Transient
  public void setVariables(Map<String, String> props) {
    setVariablesString(MapToStringUtil.serializeMapToString(props));
  }

  @Column(columnDefinition="TEXT")
  public String getAssetSelectionString() {
    return assetSelectionString;
  }
  public void setAssetSelectionString(String assetSelectionString) {
    this.assetSelectionString = assetSelectionString;
  }

  /**
   * Same decode-on-read pattern as getVariables, backed by assetSelectionString.
   */
  @Transient
  public Map<String, String> getAssetSelection() {
    return MapToStringUtil.deserializeMapFromString(getAssetSelectionString());
  }
  @Transient
  public void setAssetSelection(Map<String, String> props) {
    setAssetSelectionString(MapToStringUtil.serializeMapToString(props));
  }

  @Column(columnDefinition="TEXT")
  public String getGroupSelectionString() {
    return groupSelectionString;
  }
  public void setGroupSelectionString(String groupSelectionString) {
    this.groupSelectionString = groupSelectionString;
  }

  /**
   * Decoded from groupSelectionString on each call.
   */
  @Transient
  public Map<String, String> getGroupSelection() {
    return MapToStringUtil.deserializeMapFromString(getGroupSelectionString());
  }
  @Transient
  public void setGroupSelection(Map<String, String> props) {
    setGroupSelectionString(MapToStringUtil.serializeMapToString(props));
  }

  @Column(columnDefinition="TEXT")
  public String getZoneSelectionString() {
    return zoneSelectionString;
  }
  public void setZoneSelectionString(String zoneSelectionString) {
    this.zoneSelectionString = zoneSelectionString;
  }

  /**
   * Decoded from zoneSelectionString on each call.
   */
  @Transient
  public Map<String, String> getZoneSelection() {
    return MapToStringUtil.deserializeMapFromString(getZoneSelectionString());
  }
  @Transient
  public void setZoneSelection(Map<String, String> props) {
    setZoneSelectionString(MapToStringUtil.serializeMapToString(props));
  }

  @Column(columnDefinition="TEXT")
  public String getSearchPropertiesString() {
    return searchPropertiesString;
  }
  public void setSearchPropertiesString(String searchPropertiesString) {
    this.searchPropertiesString = searchPropertiesString;
  }
  /**
   * Decoded from searchPropertiesString on each call; setSearchProperties replaces the whole
   * string.
   */
  @Transient
  public Map<String, String> getSearchProperties() {
    return MapToStringUtil.deserializeMapFromString(getSearchPropertiesString());
  }
  @Transient
  public void setSearchProperties(Map<String, String> props) {
    setSearchPropertiesString(MapToStringUtil.serializeMapToString(props));
  }
}
