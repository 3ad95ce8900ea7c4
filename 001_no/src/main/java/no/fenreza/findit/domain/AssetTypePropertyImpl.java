/*
 * JPA entity on ASSET_TYPE_PROPERTY describing one property that assets of a type carry, with
 * identifiers, value type, unit, observation type, default value and display flags. Mapping
 * annotations sit on the getters. The options list has no column of its own and is marked
 * @Transient; it lives only as optionsString, which getOptions and setOptions convert through
 * ListToStringUtil. getResourceId creates a UUID on demand only in the WEB application.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.ListToStringUtil;

/**
 * One property of an asset type. This side owns the link (AssetTypeImpl maps its set with mappedBy
 * "assetType"). The options are kept in one TEXT column as "{a}{b}".
 */
@Entity
@Table(name = "ASSET_TYPE_PROPERTY")
public class AssetTypePropertyImpl implements AssetTypeProperty, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Generated on insert; null for a property that has not been saved.
     */
    private Long id;
    private String resourceId;
    private String name;
    private String description;
    private String defaultValue;
    private AssetType assetType;
    private String typePropertyIdentifier;
    private String propertyTypeIdentifier;
    private String valueType;
    private String unit;
    private String observationType;
    private String type;
    /**
     * Persisted form of the options; besides the plain accessors, only getOptions and setOptions
     * read and write it.
     */
    private String optionsString;
    private String code;
    /**
     * Free text in a TEXT column; this class does not parse its format.
     */
    private String meta;
    /**
     * Boxed Boolean, so locked and hidden each have three states, with null distinct from false;
     * callers must handle null before unboxing.
     */
    private Boolean locked;
    private Boolean hidden;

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
     * The id is produced when it is read, not when the row is inserted, so two unsaved objects
     * each get their own random value on first read.
     */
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
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Owning side of the link to AssetTypeImpl; the join column is written from this field, so
     * setting it here is what records the link.
     */
    @Override
    @ManyToOne(targetEntity = AssetTypeImpl.class)
    public AssetType getAssetType() {
        return assetType;
    }

    @Override
    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
    }

    /**
     * typePropertyIdentifier and propertyTypeIdentifier are independent columns; neither is filled
     * from the other here.
     */
    @Override
    public String getTypePropertyIdentifier() {
        return typePropertyIdentifier;
    }

    @Override
    public void setTypePropertyIdentifier(String typePropertyIdentifier) {
        this.typePropertyIdentifier = typePropertyIdentifier;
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
    public String getObservationType() {
        return observationType;
    }

    @Override
    public void setObservationType(String observationType) {
        this.observationType = observationType;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stored as TEXT, so the serialized options are not bounded by the default string column
     * length.
     */
    @Column(columnDefinition = "TEXT")
    public String getOptionsString() {
        return optionsString;
    }

    public void setOptionsString(String optionsString) {
        this.optionsString = optionsString;
    }

    /**
     * Parsed from optionsString on every call; edits to the list are kept only when it is passed
     * back to setOptions.
     */
    @Override
    @Transient
    public List<String> getOptions() {
        return ListToStringUtil.deserialize(getOptionsString());
    }

    @Override
    @Transient
    public void setOptions(List<String> options) {
        // Overwrites optionsString entirely, so any options missing from the passed list are
        // dropped.
        setOptionsString(ListToStringUtil.serialize(options));
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getMeta() {
        return meta;
    }

    @Override
    public void setMeta(String meta) {
        this.meta = meta;
    }

    @Override
    public Boolean getLocked() {
        return locked;
    }

    @Override
    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    @Override
    public Boolean getHidden() {
        return hidden;
    }

    @Override
    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }
}
