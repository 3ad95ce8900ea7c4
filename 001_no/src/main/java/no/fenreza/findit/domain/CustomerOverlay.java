package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * JPA entity on table CUSTOMER_OVERLAY. The annotations are on the getters, so access goes through
 * properties, and the defaults in the getters below are what gets persisted.
 */
@Entity
@Table(name="CUSTOMER_OVERLAY")
public class CustomerOverlay implements Serializable {

    /**
     * Keep this value fixed, or instances serialized earlier will no longer deserialize.
     */
    private static final long   serialVersionUID = 669119584842858450L;

    private Long                  id;
    private String                resourceId;
    private Long                version;
    
    private byte[] overlay;
    
    private Customer owner;
    
    private Long floor;
    
    private String name;
    
    private Double    nwLatitude;
    private Double     nwLongitude;
    private Double   seLatitude;
    private Double    seLongitude;
       
    private Integer  width;
    private Integer   height;
    
    private String reference;
    
    private Integer maxZoom;
    private Integer minZoom;
    
    private Integer offsetX;
    private Integer offsetY;
    
    private Double rotation;
    
    private Boolean scaleLock;
    private Double scaleX;
    private Double scaleY;
    private ShareLevel shareLevel = ShareLevel.DEFAULT;

    @Enumerated(EnumType.STRING)
    public ShareLevel getShareLevel() {
        // A null share level reads as DEFAULT. Under property access, a null set here is stored as
        // DEFAULT. The enum is stored by constant name, so renaming a ShareLevel constant leaves
        // old rows unreadable.
        return shareLevel != null ? shareLevel : ShareLevel.DEFAULT;
    }

    public void setShareLevel(ShareLevel shareLevel) {
        this.shareLevel = shareLevel;
    }
    /**
     * @return the id
     */
    @Id()
    @GeneratedValue
    public Long getId() {
        return id;
    }
    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }
    
    public String getResourceId() {
        // Without a stored id, a WEB application gets a random UUID that is kept for later calls, and other
        // application types get null. The value returned at flush is the one persisted.
        if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB)
            resourceId = UUID.randomUUID().toString();
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
    
    /**
     * @return the rotation
     */
    public Double getRotation() {
        return rotation;
    }
    /**
     * @param rotation the rotation to set
     */
    public void setRotation(Double rotation) {
        this.rotation = rotation;
    }
    /**
     * @return the scaleLock
     */
    public Boolean getScaleLock() {
        return scaleLock;
    }
    /**
     * @param scaleLock the scaleLock to set
     */
    public void setScaleLock(Boolean scaleLock) {
        this.scaleLock = scaleLock;
    }
    /**
     * @return the scaleX
     */
    public Double getScaleX() {
        return scaleX;
    }
    /**
     * @param scaleX the scaleX to set
     */
    public void setScaleX(Double scaleX) {
        this.scaleX = scaleX;
    }
    /**
     * @return the scaleY
     */
    public Double getScaleY() {
        return scaleY;
    }
    /**
     * @param scaleY the scaleY to set
     */
    public void setScaleY(Double scaleY) {
        this.scaleY = scaleY;
    }
    /**
     * @return the offsetY
     */
    public Integer getOffsetY() {
        return offsetY;
    }
    /**
     * @param offsetY the offsetY to set
     */
    public void setOffsetY(Integer offsetY) {
        this.offsetY = offsetY;
    }
    /**
     * @return the offsetX
     */
    public Integer getOffsetX() {
        return offsetX;
    }
    /**
     * @param offsetX the offsetX to set
     */
    public void setOffsetX(Integer offsetX) {
        this.offsetX = offsetX;
    }
    /**
     * @return the reference
     */
    public String getReference() {
        return reference;
    }
    /**
     * @param reference the reference to set
     */
    public void setReference(String reference) {
        this.reference = reference;
    }
    /**
     * @return the minZoom
     */
    public Integer getMinZoom() {
        return minZoom;
    }
    /**
     * @param minZoom the minZoom to set
     */
    public void setMinZoom(Integer minZoom) {
        this.minZoom = minZoom;
    }
    /**
     * @return the maxZoom
     */
    public Integer getMaxZoom() {
        return maxZoom;
    }
    /**
     * @param maxZoom the maxZoom to set
     */
    public void setMaxZoom(Integer maxZoom) {
        this.maxZoom = maxZoom;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @return the version
     */
    public Long getVersion() {
        return version;
    }
    /**
     * @param version the version to set
     */
    public void setVersion(Long version) {
        this.version = version;
    }
    /**
     * @return the floor
     */
    public Long getFloor() {
        // A missing floor reads as 0, so callers cannot tell "unset" from floor 0. Under property
        // access, null is also saved as 0.
        if (this.floor == null)
            return 0L;
        return floor;
    }
    /**
     * @param floor the floor to set
     */
    public void setFloor(Long floor) {
        this.floor = floor;
    }
    /**
     * @return the overlay
     */
    @Lob
    public byte[] getOverlay() {
        // Stored as a large object. The array is returned as held, so changing its bytes changes
        // the entity's content.
        return overlay;
    }
    /**
     * @param overlay the overlay to set
     */
    public void setOverlay(byte[] overlay) {
        this.overlay = overlay;
    }
    /**
     * @return the owner
     */
    @ManyToOne(targetEntity=CustomerImpl.class)
    public Customer getOwner() {
        // Customer is an interface, so targetEntity names CustomerImpl as the concrete class for
        // JPA to map.
        return owner;
    }
    /**
     * @param owner the owner to set
     */
    public void setOwner(Customer owner) {
        this.owner = owner;
    }
    /**
     * @return the nwLatitude
     */
    public Double getNwLatitude() {
        return nwLatitude;
    }
    /**
     * @param nwLatitude the nwLatitude to set
     */
    public void setNwLatitude(Double nwLatitude) {
        this.nwLatitude = nwLatitude;
    }
    /**
     * @return the nwLongitude
     */
    public Double getNwLongitude() {
        return nwLongitude;
    }
    /**
     * @param nwLongitude the nwLongitude to set
     */
    public void setNwLongitude(Double nwLongitude) {
        this.nwLongitude = nwLongitude;
    }
    /**
     * @return the seLatitude
     */
    public Double getSeLatitude() {
        return seLatitude;
    }
    /**
     * @param seLatitude the seLatitude to set
     */
    public void setSeLatitude(Double seLatitude) {
        this.seLatitude = seLatitude;
    }
    /**
     * @return the seLongitude
     */
    public Double getSeLongitude() {
        return seLongitude;
    }
    /**
     * @param seLongitude the seLongitude to set
     */
    public void setSeLongitude(Double seLongitude) {
        this.seLongitude = seLongitude;
    }
    /**
     * @return the width
     */
    public Integer getWidth() {
        return width;
    }
    /**
     * @param width the width to set
     */
    public void setWidth(Integer width) {
        this.width = width;
    }
    /**
     * @return the height
     */
    public Integer getHeight() {
        return height;
    }
    /**
     * @param height the height to set
     */
    public void setHeight(Integer height) {
        this.height = height;
    }
}
