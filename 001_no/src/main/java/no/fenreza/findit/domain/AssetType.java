/*
 * Describes an asset type to the rest of the domain: identity and version, owner, deletion flag,
 * image reference, its linked type properties, and several property maps that are each kept as one
 * string. Each map accessor reads and writes the same text as its paired string accessor.
 */
package no.fenreza.findit.domain;

import java.util.Map;
import java.util.Set;

public interface AssetType {
    String getResourceId();

    void setResourceId(String resourceId);

    String getClassification();

    void setClassification(String classification);

    boolean isDeleted();

    String getName();

    Long getVersion();

    String getDescription();

    Customer getOwner();

    Set<AssetTypeProperty> getTypeProperties();

    void setAdditionalPropertiesString(String additionalProperties);

    String getAdditionalPropertiesString();

    Map<String, String> getAdditionalProperties();

    void setAdditionalProperties(Map<String, String> props);

    void setUserDefinedPropertiesString(String props);

    String getUserDefinedPropertiesString();

    void setPropertyDefinitionsString(String props);

    String getPropertyDefinitionsString();

    /**
     * Deprecated definitions are parsed from the text held by the property-definitions string.
     */
    Set<AssetPropertyDefinition> getDeprecatedPropertyDefinitions();

    Map<String, String> getDeprecatedUserDefinedProperties();

    void setDeprecatedUserDefinedProperties(Map<String, String> props);

    Long getId();

    Long getImageReference();
}
