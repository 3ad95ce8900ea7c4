/*
 * Persistent widget settings: a named view over a data source (id, class, data type, sort value),
 * owned by a user and a customer. It also holds a refresh interval, map centre, zoom and base
 * layer, trail length and start time, a follow flag and a log row count. As in Wapp, annotations
 * sit on the getters, so the defaults that getLogRows and getTrailLength give for null fields are
 * what gets persisted.
 */
package no.fenreza.findit.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="WIDGET")
public class Widget {

  private Long id;
  private String name;
  private String sourceId;
  private String sourceClass;
  private String sourceDataType;
  private String sortValue;
  private FinditUser owner;
  /**
   * No default here, so callers must handle null.
   */
  private Long refreshInterval;
  private CustomerImpl customer;
  private Long trailLength;
  private Date trailStartTime;
  /**
   * Map coordinates and zoom are kept as plain strings; nothing in this class parses or checks
   * them.
   */
  private String mapX;
  private String mapY;
  private String mapZoom;
  private String mapBaseLayer;
  private Boolean follow;
  private Long logRows;
  private Long version;
  private Boolean converted;

  @Id
  @GeneratedValue
  public Long getId() {
    return id;
  }
  public void setId(Long id) {
    this.id = id;
  }

  public Date getTrailStartTime() {
    return trailStartTime;
  }
  public void setTrailStartTime(Date trailStartTime) {
    this.trailStartTime = trailStartTime;
  }

  public String getMapBaseLayer() {
    return mapBaseLayer;
  }
  public void setMapBaseLayer(String mapBaseLayer) {
    this.mapBaseLayer = mapBaseLayer;
  }

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  public Boolean getFollow() {
    return follow;
  }
  public void setFollow(Boolean follow) {
    this.follow = follow;
  }

  public Boolean getConverted() {
    return converted;
  }
  public void setConverted(Boolean converted) {
    this.converted = converted;
  }

  public String getSourceId() {
    return sourceId;
  }
  public void setSourceId(String sourceID) {
    this.sourceId = sourceID;
  }
  /**
   * Declared TEXT so long source class values fit in the column.
   */
  @Column(columnDefinition="TEXT")
  public String getSourceClass() {
    return sourceClass;
  }
  public void setSourceClass(String sourceClass) {
    this.sourceClass = sourceClass;
  }
  public String getSourceDataType() {
    return sourceDataType;
  }
  public void setSourceDataType(String sourceDataType) {
    this.sourceDataType = sourceDataType;
  }
  public String getSortValue() {
    return sortValue;
  }
  public void setSortValue(String sortValue) {
    this.sortValue = sortValue;
  }
  @ManyToOne(targetEntity = FinditUserImpl.class)
  public FinditUser getOwner() {
    return owner;
  }
  public void setOwner(final FinditUser owner) {
    this.owner = owner;
  }
  /**
   * Returned as Customer, but the setter accepts only CustomerImpl, the class the mapping loads.
   */
  @ManyToOne(targetEntity = CustomerImpl.class)
  public Customer getCustomer() {
    return customer;
  }
  public void setCustomer(CustomerImpl customer) {
    this.customer = customer;
  }
  public Long getRefreshInterval() {
    return refreshInterval;
  }
  public void setRefreshInterval(Long refreshInterval) {
    this.refreshInterval = refreshInterval;
  }

  /**
   * Only null is replaced: a null count gives 10, while an explicit 0 stays 0.
   */
  public Long getLogRows() {
    return logRows != null ? logRows: 10L;
  }
  public void setLogRows(Long logRows) {
    this.logRows = logRows;
  }
  public Long getVersion() {
    return version;
  }
  public void setVersion(Long version) {
    this.version = version;
  }
  public String getMapX() {
    return mapX;
  }
  public void setMapX(String mapX) {
    this.mapX = mapX;
  }
  public String getMapY() {
    return mapY;
  }
  public void setMapY(String mapY) {
    this.mapY = mapY;
  }
  public String getMapZoom() {
    return mapZoom;
  }
  public void setMapZoom(String mapZoom) {
    this.mapZoom = mapZoom;
  }
  /**
   * A missing trail length falls back to 5; any stored value, including 0, is returned as is.
   */
  public Long getTrailLength() {
    if (trailLength == null) {
      return 5L;
    }
    return trailLength;
  }
  public void setTrailLength(Long trailLength) {
    this.trailLength = trailLength;
  }
}
