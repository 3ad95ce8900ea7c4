/*
 * Maps a customer's location type with property access, so every getter pair, including the
 * unannotated includeInLogic pair, is a column. deleted is a primitive stored in a non-null column
 * and starts as false, so a type is only marked deleted by an explicit setDeleted(true). As
 * elsewhere, saving in the WEB application without a resource id stores a new UUID.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * A customer's type of location (zone). includeInLogic marks the types whose zones the logic
 * reads (LocationDAO.findByOwnerWithLogicType).
 */
@Entity
@Table(name = "LOCATION_TYPE")
public class LocationTypeImpl implements LocationType, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String resourceId;
    private boolean deleted = false;
    private String name;
    private Long version;
    private String description;
    private Customer owner;
    /**
     * icon is a plain string column; the image is referred to separately by a numeric reference,
     * and the two are independent.
     */
    private String icon;
    /**
     * Stored in a column named image: SQL must use that column name, while HQL uses the property
     * name imageReference.
     */
    private Long imageReference;
    /**
     * A Boolean wrapper, so a type saved without a value stores null; a test for true, in HQL or
     * SQL, does not match null.
     */
    private Boolean includeInLogic;

    @Override
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getResourceId() {
        // WEB gets a random UUID on the first call, which is then kept, other applications null.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    @Column(nullable = false)
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    @ManyToOne(targetEntity = CustomerImpl.class)
    public Customer getOwner() {
        return owner;
    }

    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    @Column(name = "image")
    public Long getImageReference() {
        return imageReference;
    }

    public void setImageReference(Long imageReference) {
        this.imageReference = imageReference;
    }

    public Boolean getIncludeInLogic() {
        return includeInLogic;
    }

    public void setIncludeInLogic(Boolean includeInLogic) {
        this.includeInLogic = includeInLogic;
    }
}
