/*
 * Plain mutable bean implementing AssetPropertyDefinition, with a getter and setter for each field
 * and no logic beyond storing and returning values. Every field starts null, including options.
 * Options keeps the very list passed to setOptions rather than a copy, so later changes to that
 * list show through getOptions.
 */
package no.fenreza.findit.domain;

import java.util.List;

/**
 * Plain holder for one property definition, as AssetTypeImpl parses them from its deprecated
 * definition string. Not an entity.
 */
public class AssetPropertyDefinitionImpl implements AssetPropertyDefinition {

    private String name;
    private String identifier;
    /**
     * valueType and type are separate fields; neither is derived from the other.
     */
    private String valueType;
    private String type;
    private List<String> options;
    private String observationType;
    private String unit;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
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
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public List<String> getOptions() {
        return options;
    }

    @Override
    public void setOptions(List<String> options) {
        this.options = options;
    }

    @Override
    public String getObservationType() {
        return observationType;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged.
     */
    @Override
    public void setObservationType(String obsType) {
        this.observationType = obsType;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public void setUnit(String unit) {
        this.unit = unit;
    }
}
