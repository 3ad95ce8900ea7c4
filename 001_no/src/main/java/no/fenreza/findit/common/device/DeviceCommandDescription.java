/*
 * A mutable bean holding a command's name, a flag allowing it from an asset, and an ordered
 * parameter list. All fields default to empty or false rather than null.
 */
package no.fenreza.findit.common.device;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a command to send to edge.
 */
public class DeviceCommandDescription {
    String name = "";
    boolean allowFromAsset = false;
    /**
     * The getter hands out this live list, so callers that modify it change the description
     * itself.
     */
    List<DeviceCommandParameterDescription> parameters = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAllowFromAsset() {
        return allowFromAsset;
    }

    public void setAllowFromAsset(boolean allowFromAsset) {
        this.allowFromAsset = allowFromAsset;
    }

    public List<DeviceCommandParameterDescription> getParameters() {
        return parameters;
    }

    public void setParameters(List<DeviceCommandParameterDescription> parameters) {
        this.parameters = parameters;
    }
}
