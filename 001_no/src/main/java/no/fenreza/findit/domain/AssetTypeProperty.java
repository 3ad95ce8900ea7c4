/*
 * Describes one property slot of an asset type: name, description, default value, identifiers,
 * value type, unit, observation type, options, code, meta text and nullable Boolean lock and hide
 * flags.
 */
package no.fenreza.findit.domain;

import java.util.List;

public interface AssetTypeProperty {
    Long getId();

    void setId(Long id);

    String getResourceId();

    void setResourceId(String resourceId);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    String getDefaultValue();

    void setDefaultValue(String defaultValue);

    /**
     * AssetTypeImpl maps its type-property set by this assetType link in the implementation, so
     * this side decides set membership in the database.
     */
    AssetType getAssetType();

    void setAssetType(AssetType assetType);

    String getTypePropertyIdentifier();

    void setTypePropertyIdentifier(String typePropertyIdentifier);

    String getPropertyTypeIdentifier();

    void setPropertyTypeIdentifier(String propertyTypeIdentifier);

    String getValueType();

    void setValueType(String valueType);

    String getUnit();

    void setUnit(String unit);

    String getObservationType();

    void setObservationType(String observationType);

    String getType();

    void setType(String type);

    List<String> getOptions();

    void setOptions(List<String> options);

    String getCode();

    void setCode(String code);

    String getMeta();

    void setMeta(String meta);

    Boolean getLocked();

    void setLocked(Boolean locked);

    Boolean getHidden();

    void setHidden(Boolean hidden);
}
