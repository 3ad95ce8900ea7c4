/*
 * JPA entity on ASSET_PROPERTY holding one named value of an asset, mapped through annotations on
 * its getters. A value can be held as a number in numberValue or as text in a TEXT column, and
 * lastUpdated holds a timestamp. This class does not enforce which of the two value fields is
 * filled, nor does it set the timestamp itself. Both links, to the asset and to the exclusive
 * provider, are lazy many-to-one associations, so their data is fetched on first access rather
 * than with the property row.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * A property value of one asset. This side owns the link to the asset (AssetImpl maps its set with
 * mappedBy "asset"). When exclusivelyFrom is set, only that provider updates the value.
 */
@Entity
@Table(name = "ASSET_PROPERTY")
public class AssetPropertyImpl implements AssetProperty, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Generated on insert; null for a property that has not been saved.
     */
    private Long id;
    private String resourceId;
    private Asset asset;
    /**
     * Optional link with no default, so it is null until setExclusivelyFrom is called.
     */
    private PositionProvider exclusivelyFrom;
    private String name;
    private String identifier;
    private String type;
    private String valueType;
    /**
     * typePropertyIdentifier and propertyTypeIdentifier are two distinct columns with mirrored
     * names; neither is derived from the other, so each must be set on purpose.
     */
    private String typePropertyIdentifier;
    private String propertyTypeIdentifier;
    private String observationType;
    private String unit;
    /**
     * Boxed so that an absent number is stored as null rather than zero.
     */
    private Double numberValue;
    private String textValue;
    private Date lastUpdated;

    @Override
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Any call, even one made only to log or compare, assigns the UUID in the WEB application, so
     * the first reader decides the id.
     */
    @Override
    public String getResourceId() {
        // Same rule as the other entities: WEB gets a random UUID on the first call, which is then
        // kept, other applications get null.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    @ManyToOne(targetEntity = AssetImpl.class, fetch = FetchType.LAZY)
    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    @Override
    @ManyToOne(targetEntity = PositionProviderImpl.class, fetch = FetchType.LAZY)
    public PositionProvider getExclusivelyFrom() {
        return exclusivelyFrom;
    }

    @Override
    public void setExclusivelyFrom(PositionProvider exclusivelyFrom) {
        this.exclusivelyFrom = exclusivelyFrom;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    @Override
    public String getTypePropertyIdentifier() {
        return typePropertyIdentifier;
    }

    public void setTypePropertyIdentifier(String typePropertyIdentifier) {
        this.typePropertyIdentifier = typePropertyIdentifier;
    }

    @Override
    public String getPropertyTypeIdentifier() {
        return propertyTypeIdentifier;
    }

    public void setPropertyTypeIdentifier(String propertyTypeIdentifier) {
        this.propertyTypeIdentifier = propertyTypeIdentifier;
    }

    @Override
    public String getObservationType() {
        return observationType;
    }

    public void setObservationType(String observationType) {
        this.observationType = observationType;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public Double getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(Double numberValue) {
        this.numberValue = numberValue;
    }

    /**
     * The TEXT column type lets the text value run longer than a default string column would
     * allow.
     */
    @Override
    @Column(columnDefinition = "TEXT")
    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    /**
     * Set only by callers; no method here refreshes it when a value changes.
     */
    @Override
    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
