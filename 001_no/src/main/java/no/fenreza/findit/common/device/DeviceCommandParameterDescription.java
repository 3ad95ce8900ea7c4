package no.fenreza.findit.common.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of a command to send to edge. The strings start empty, and the loader keeps them
 * when the XML leaves the attribute out.
 */
public class DeviceCommandParameterDescription {
    String name = "";
    String type = "";
    String defaultValue = "";
    String unit = "";
    String regex = "";
    List<String> values = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefault() {
        return defaultValue;
    }

    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public List<String> getValues() {
        return values;
    }
}
