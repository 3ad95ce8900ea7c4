/*
 * JPA entity on ASSET_PROPERTY_TYPE describing a kind of property a customer's assets can carry.
 * It holds the name, key, value type, unit, default observation type, category, tags and default
 * value, plus an owning customer. Mapping annotations sit on the getters, so the provider reads
 * and writes through them. Description, tags and default value are TEXT columns, and a deleted
 * flag is kept beside the other values.
 */
package no.fenreza.findit.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * JPA entity on table ASSET_PROPERTY_TYPE: a type of value that assets of a customer can carry.
 */
@Entity
@Table(name = "ASSET_PROPERTY_TYPE")
public class AssetPropertyTypeImpl implements AssetPropertyType {

    /**
     * Generated on insert; null until the type is saved.
     */
    private Long id;
    private String resourceId;
    private String description;
    private String key;
    /**
     * Starts false for a new type; it is exposed as getDeleted rather than in the isDeleted form
     * that AssetDeviceLinkImpl uses.
     */
    private boolean deleted = false;
    private String name;
    private String valueType;
    private String unit;
    private String propertyTypeIdentifier;
    private String defaultObservationType;
    private String category;
    /**
     * Tags are held as one string in a TEXT column; this class does no splitting or joining of
     * them.
     */
    private String tags;
    private Customer owner;
    private String defaultValue;

    @Id
    @GeneratedValue
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * In the WEB application, calling this on a new object assigns an id even if the object is
     * never saved; other applications keep returning null until setResourceId is called.
     */
    @Override
    public String getResourceId() {
        // Same rule as the other entities: in the WEB application a null id gets a random UUID, kept from then on.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ?
                (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean getDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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
    public String getValueType() {
        return valueType;
    }

    @Override
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String getPropertyTypeIdentifier() {
        return propertyTypeIdentifier;
    }

    @Override
    public void setPropertyTypeIdentifier(String propertyTypeIdentifier) {
        this.propertyTypeIdentifier = propertyTypeIdentifier;
    }

    @Override
    public String getDefaultObservationType() {
        return defaultObservationType;
    }

    @Override
    public void setDefaultObservationType(String defaultObservationType) {
        this.defaultObservationType = defaultObservationType;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getTags() {
        return tags;
    }

    @Override
    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Owning customer, mapped to CustomerImpl; no nullable restriction is declared on it.
     */
    @ManyToOne(targetEntity = CustomerImpl.class)
    @Override
    public Customer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    /**
     * Kept as text whatever the valueType is; no conversion happens in this class.
     */
    @Column(columnDefinition = "TEXT")
    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
