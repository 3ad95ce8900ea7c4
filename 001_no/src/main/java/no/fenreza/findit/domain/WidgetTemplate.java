/*
 * Persistent widget template carrying the same source, map, trail, follow, refresh and log-row
 * settings as Widget. Its owner is a Customer rather than a user, and it has no separate customer
 * or version field. Property access through the annotated getters applies here too, so the
 * defaults of 10 log rows and a trail length of 5 are what gets stored for null fields.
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
@Table(name="WIDGET_TEMPLATE")
public class WidgetTemplate {

  private Long id;
  private String name;
  private String sourceId;
  private String sourceClass;
  private String sourceDataType;
  private String sortValue;
  /**
   * Unlike Widget, the owner is a customer; there is no user link.
   */
  private Customer owner;
  private Long refreshInterval;
  private Long trailLength;
  private Date trailStartTime;
  private String mapX;
  private String mapY;
  private String mapZoom;
  private String mapBaseLayer;
  private Boolean follow;
  private Boolean converted;
  private Long logRows;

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
   * TEXT column, matching Widget's sourceClass mapping.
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
  /**
   * Loaded as CustomerImpl even though the field and setter use the Customer interface.
   */
  @ManyToOne(targetEntity = CustomerImpl.class)
  public Customer getOwner() {
    return owner;
  }
  public void setOwner(Customer owner) {
    this.owner = owner;
  }

  /**
   * A null count becomes 10; any set value, including 0, is kept.
   */
  public Long getLogRows() {
    return logRows != null ? logRows : 10L;
  }
  public void setLogRows(final Long logRows) {
    this.logRows = logRows;
  }

  public Long getRefreshInterval() {
    return refreshInterval;
  }
  public void setRefreshInterval(Long refreshInterval) {
    this.refreshInterval = refreshInterval;
  }
  /**
   * A null length becomes 5, the same fallback Widget uses.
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
