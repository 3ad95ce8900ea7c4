/*
 * Implements IndoorLocation as a JPA entity whose state is mapped through its getter and setter
 * pairs, because @Id is placed on getId. The first two constructors start version at 0, and the
 * full constructor takes version from its argument. In the web application, getResourceId lazily
 * creates a UUID and caches it. Shape, transformation and meta use TEXT columns. The deleted flag
 * and meta are persisted properties that the IndoorLocation interface does not declare.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import no.fenreza.findit.cfg.Environment;

@Entity
public class IndoorLocationImpl implements IndoorLocation, Serializable {

    /**
     * Required because the class is Serializable; changing it makes instances serialized under the
     * old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    protected Long id;

    private String resourceId;
    private Customer owner;
    private String name;
    private String description;
    /**
     * A new instance starts as not deleted; under property access this flag is stored through
     * isDeleted and setDeleted.
     */
    private boolean deleted = false;
    private Long version;

    private String locationId;
    private String parentLocationId;
    private String structureType;

    private String shape;
    private String path;
    private String geoRef;
    private String transformation;

    private String meta;

    /**
     * Starts version at 0 so a freshly built location never reports a null version.
     */
    public IndoorLocationImpl() {
        this.version = 0L;
    }

    public IndoorLocationImpl(Customer owner, String locationId) {
        // Delegates to the no-argument constructor first, so version is 0 before locationId and
        // owner are set.
        this();
        this.locationId = locationId;
        this.owner = owner;
    }

    /**
     * This constructor does not call this(), so version is exactly the argument, and passing null
     * leaves it null instead of 0. It copies the id, owner, name, path, locationId, description,
     * version, parentLocationId, structureType and geoRef arguments into their fields.
     */
    public IndoorLocationImpl(Long id,
                              Customer owner,
                              String name,
                              String path,
                              String locationId,
                              String description,
                              Long version,
                              String parentLocationId,
                              String structureType,
                              String shell,
                              String holes,
                              Double height,
                              String geoRef,
                              Double rotation,
                              Double xScale,
                              Double yScale,
                              Double x,
                              Double y,
                              Double z) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.path = path;
        this.locationId = locationId;
        this.description = description;
        this.version = version;
        this.structureType = structureType;
        this.geoRef = geoRef;
        this.parentLocationId = parentLocationId;
    }

    @Override
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * With no stored resourceId, the web application generates a random UUID on the first call and
     * keeps it, so later reads return the same value. Other application types get null. Under
     * property access, a flush persists that stored UUID.
     */
    @Override
    public String getResourceId() {
        if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB) {
            resourceId = UUID.randomUUID().toString();
        }
        return resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The owner is typed as the Customer interface, so targetEntity tells the provider to map it
     * to CustomerImpl.
     */
    @Override
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String getParentLocationId() {
        return parentLocationId;
    }

    @Override
    public void setParentLocationId(String parentLocationId) {
        this.parentLocationId = parentLocationId;
    }

    @Override
    public String getStructureType() {
        return structureType;
    }

    @Override
    public void setStructureType(String type) {
        this.structureType = type;
    }

    @Override
    public String getGeoRef() {
        return geoRef;
    }

    /**
     * The parameter is named outdoorRef, but it is stored as geoRef and read back through
     * getGeoRef.
     */
    @Override
    public void setGeoRef(String outdoorRef) {
        this.geoRef = outdoorRef;
    }

    @Override
    public String getLocationId() {
        return locationId;
    }

    @Override
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * A TEXT column definition makes generated schemas declare an unbounded text column instead of
     * the provider's default-length varchar.
     */
    @Override
    @Column(columnDefinition = "TEXT")
    public String getTransformation() {
        return transformation;
    }

    @Override
    public void setTransformation(String transformation) {
        this.transformation = transformation;
    }

    /**
     * Meta is persisted and reachable only through the concrete class, because IndoorLocation
     * declares no meta accessors.
     */
    @Column(columnDefinition = "TEXT")
    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getShape() {
        return shape;
    }

    @Override
    public void setShape(String shape) {
        this.shape = shape;
    }
}
