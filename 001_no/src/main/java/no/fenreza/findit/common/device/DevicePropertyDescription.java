/*
 * A mutable description of a property: a name and alternative names, a type and subtype, an
 * optional unit, a data-value flag, allowed list values and validators. hasName and hasValue
 * compare exactly and are case-sensitive. DeviceLibrary.matchesDeviceProperty, by contrast,
 * ignores case. Lists start empty, and the getters return the live lists.
 */
package no.fenreza.findit.common.device;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.findit.common.device.unit.UnitDescription;
import no.fenreza.findit.common.device.validator.DevicePropertyValueValidator;

public class DevicePropertyDescription {

    public enum DevicePropertyType {

        TEXT, NUMBER
    }

    public enum DevicePropertySubType {

        NONE, INTEGER, FLOAT, LIST
    }

    String name = "";
    DevicePropertyType type = DevicePropertyType.TEXT;
    DevicePropertySubType subType = DevicePropertySubType.NONE;
    /**
     * Null until set; every other field starts with a non-null default.
     */
    UnitDescription unit = null;
    boolean dataValue = false;
    /**
     * Searched by hasName and by DeviceLibrary's findDeviceProperty and matchesDeviceProperty.
     */
    List<String> alternativeNames = new ArrayList<>();
    /**
     * Allowed values, kept in order. DeviceLibrary's highlight lookups scan these in order, and
     * hasValue checks them.
     */
    List<DevicePropertyListItem> listValues = new ArrayList<>();
    List<DevicePropertyValueValidator> validators = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UnitDescription getUnit() {
        return unit;
    }

    public void setUnit(UnitDescription unit) {
        this.unit = unit;
    }

    public DevicePropertyType getType() {
        return type;
    }

    public void setType(DevicePropertyType type) {
        this.type = type;
    }

    public DevicePropertySubType getSubType() {
        return subType;
    }

    public void setSubType(DevicePropertySubType subType) {
        this.subType = subType;
    }

    public List<String> getAlternativeNames() {
        return alternativeNames;
    }

    public void setAlternativeNames(List<String> alternativeNames) {
        this.alternativeNames = alternativeNames;
    }

    public List<DevicePropertyListItem> getListValues() {
        return listValues;
    }

    public void setListValues(List<DevicePropertyListItem> listValues) {
        this.listValues = listValues;
    }

    public List<DevicePropertyValueValidator> getValidators() {
        return validators;
    }

    public void setValidators(List<DevicePropertyValueValidator> validators) {
        this.validators = validators;
    }

    /**
     * True if name exactly equals the main name or any alternative name; case matters.
     */
    public boolean hasName(String name) {
        if (getName().equals(name))
            return true;

        for (String altName : getAlternativeNames()) {
            if (altName.equals(name))
                return true;
        }

        return false;
    }

    /**
     * For each list item, checks the main value and then its alternatives, exactly and with case
     * mattering. This is the same test as DevicePropertyListItem.hasValue applied to every item in
     * turn.
     */
    public boolean hasValue(String value) {
        for (DevicePropertyListItem dpli : getListValues()) {
            if (dpli.getValue().equals(value))
                return true;

            for (String dplis : dpli.getAlternativeValues()) {
                if (dplis.equals(value))
                    return true;
            }
        }

        return false;
    }

    public void setDataValue(boolean dataValue) {
        this.dataValue = dataValue;
    }

    public boolean isDataValue() {
        return dataValue;
    }
}
