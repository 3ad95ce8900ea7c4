/*
 * Persists an asset type as the ASSET_TYPE JPA entity, mapped through its getters. Plain fields
 * hold identity, owner, sharing and image data, while three TEXT columns hold property data as
 * strings; the map and definition-set methods are transient views that parse those strings on read
 * and replace them whole on write, using MapToStringUtil for each map. Resource id and
 * classification get fallbacks that depend on Environment's application type, so their results
 * differ between the WEB application and other application types.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "ASSET_TYPE")
public class AssetTypeImpl implements AssetType, Serializable {
    private static final long serialVersionUID = 5318189359171060868L;
    private Long id;
    private String resourceId;
    private String name;
    private String classification;
    private String description;
    private Customer owner;
    private Long version;
    private boolean deleted = false;
    private String additionalPropertiesString;
    private String userDefinedPropertiesString;
    private Set<AssetTypeProperty> typeProperties;
    private ShareLevel shareLevel = ShareLevel.DEFAULT;
    private Long imageReference;
    private String imageAddress;
    private String propertyDefinitionsString;

    /**
     * Stored as the constant's name, so renaming a ShareLevel constant stops existing rows from
     * matching it.
     */
    @Enumerated(EnumType.STRING)
    public ShareLevel getShareLevel() {
        return shareLevel;
    }

    public void setShareLevel(ShareLevel shareLevel) {
        this.shareLevel = shareLevel;
    }

    /**
     * The key is generated by the JPA provider when the entity is persisted and is null before
     * that.
     */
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
        // In the WEB application a null resourceId is filled in with a random UUID on the first
        // read, and later reads return that same UUID. Other application types get null.
        if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB) {
            // Because JPA reads this property through the getter, the generated UUID is also what
            // gets written when the entity is saved.
            resourceId = UUID.randomUUID().toString();
        }
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String getClassification() {
        // Unlike getResourceId, the WEB fallback "thing" is returned but never stored in the
        // field; since JPA reads through this getter, saving in WEB still writes "thing" to the
        // column.
        return classification == null ? (Environment.getApplicationType() == Environment.Application.WEB ? "thing" : null) : classification;
    }

    @Override
    public void setClassification(String classification) {
        this.classification = classification;
    }

    /**
     * The link is owned by the assetType property of AssetTypePropertyImpl (mappedBy), so changing
     * this set alone does not change the stored links; the set is null on a new instance until
     * assigned.
     */
    @OneToMany(mappedBy = "assetType", targetEntity = AssetTypePropertyImpl.class)
    public Set<AssetTypeProperty> getTypeProperties() {
        return typeProperties;
    }

    public void setTypeProperties(Set<AssetTypeProperty> typeProperties) {
        this.typeProperties = typeProperties;
    }

    /**
     * Mapped to a column named image rather than one named after the property.
     */
    @Column(name = "image")
    public Long getImageReference() {
        return imageReference;
    }

    public void setImageReference(Long imageReference) {
        this.imageReference = imageReference;
    }

    @Column(columnDefinition = "TEXT")
    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ManyToOne(targetEntity = CustomerImpl.class)
    @Override
    public Customer getOwner() {
        return owner;
    }

    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    @Deprecated
    public void setPropertyDefinitionsString(String propertyDefinitionsString) {
        this.propertyDefinitionsString = propertyDefinitionsString;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    @Deprecated
    public String getPropertyDefinitionsString() {
        // Null reads as an empty string, so callers never get null; since JPA reads through this
        // getter, a null field is saved as an empty string.
        if (propertyDefinitionsString == null) {
            return "";
        }
        return propertyDefinitionsString;
    }

    /**
     * Expects a run of bracketed maps such as [m1][m2]: every ']' is removed and the rest is split
     * on '[', giving "", "m1", "m2". Blank pieces are skipped and each other piece is parsed as a
     * map; pieces without a name key yield no definition, and duplicates collapse according to
     * AssetPropertyDefinitionImpl's equals and hashCode.
     */
    @Transient
    @Deprecated
    public Set<AssetPropertyDefinition> getDeprecatedPropertyDefinitions() {
        HashSet<AssetPropertyDefinition> d = new HashSet<>();
        String[] items = getPropertyDefinitionsString().replace("]", "").split("\\[");
        for (String s : items) {
            if (s.trim().length() > 0) {
                Map<String, String> propDef = MapToStringUtil.deserializeMapFromString(s);
                if (propDef.containsKey("name")) {
                    AssetPropertyDefinitionImpl apd = new AssetPropertyDefinitionImpl();
                    apd.setName(propDef.get("name"));
                    // An absent key leaves the matching field null, since Map.get returns null for
                    // keys it does not hold.
                    apd.setIdentifier(propDef.get("identifier"));
                    apd.setValueType(propDef.get("valueType"));
                    apd.setType(propDef.get("type"));
                    apd.setUnit(propDef.get("unit"));
                    apd.setObservationType(propDef.get("observationType"));
                    ArrayList<String> options = new ArrayList<>();
                    if (propDef.containsKey("options")) {
                        // Options are kept comma-joined; each part is trimmed and blank parts are
                        // dropped, so "a, ,b" yields [a, b].
                        for (String o : propDef.get("options").split(",")) {
                            if (o.trim().length() > 0) {
                                options.add(o.trim());
                            }
                        }
                    }
                    apd.setOptions(options);
                    d.add(apd);
                }
            }
        }
        return d;
    }

    @Transient
    @Deprecated
    public void setDeprecatedPropertyDefinitions(Set<AssetPropertyDefinition> propDefs) {
        StringBuilder s = new StringBuilder();
        for (AssetPropertyDefinition apd : propDefs) {
            s.append("[");
            Map<String, String> propDef = new HashMap<>();
            propDef.put("name", apd.getName());
            propDef.put("identifier", apd.getIdentifier());
            propDef.put("valueType", apd.getValueType());
            propDef.put("type", apd.getType());
            propDef.put("unit", apd.getUnit());
            propDef.put("observationType", apd.getObservationType());
            // The options key is always written, empty when there are none; reading "" back splits
            // to one blank part, which is dropped, giving an empty list.
            String listAsString = "";
            if (apd.getOptions() != null) {
                for (String ls : apd.getOptions()) {
                    // Each option is trimmed before joining, so [" a", "b "] becomes "a,b".
                    listAsString += (listAsString.isEmpty() ? "" : ",") + ls.trim();
                }
            }
            propDef.put("options", listAsString);
            s.append(MapToStringUtil.serializeMapToString(propDef));
            s.append("]");
        }
        setPropertyDefinitionsString(s.toString());
    }

    @Override
    public void setAdditionalPropertiesString(String additionalPropertiesString) {
        this.additionalPropertiesString = additionalPropertiesString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getAdditionalPropertiesString() {
        // Null reads as an empty string, which getAdditionalProperties then parses; through the
        // getter JPA also saves the empty string.
        if (additionalPropertiesString == null) {
            return "";
        }
        return additionalPropertiesString;
    }

    /**
     * A new map is parsed on every call; edits to it reach the entity only through
     * setAdditionalProperties, which overwrites the whole string.
     */
    @Transient
    @Override
    public Map<String, String> getAdditionalProperties() {
        return MapToStringUtil.deserializeMapFromString(getAdditionalPropertiesString());
    }

    @Transient
    @Override
    public void setAdditionalProperties(Map<String, String> props) {
        setAdditionalPropertiesString(MapToStringUtil.serializeMapToString(props));
    }

    @Override
    @Deprecated
    public void setUserDefinedPropertiesString(String userDefinedPropertiesString) {
        this.userDefinedPropertiesString = userDefinedPropertiesString;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    @Deprecated
    public String getUserDefinedPropertiesString() {
        if (userDefinedPropertiesString == null) {
            return "";
        }
        return userDefinedPropertiesString;
    }

    /**
     * Same string-backed pattern as the additional properties, applied to the user-defined string.
     */
    @Transient
    @Deprecated
    public Map<String, String> getDeprecatedUserDefinedProperties() {
        return MapToStringUtil.deserializeMapFromString(getUserDefinedPropertiesString());
    }

    @Transient
    @Override
    @Deprecated
    public void setDeprecatedUserDefinedProperties(Map<String, String> props) {
        setUserDefinedPropertiesString(MapToStringUtil.serializeMapToString(props));
    }
}
