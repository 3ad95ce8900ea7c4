/*
 * A mutable bean describing one device type: identifying strings, lookup settings, a generate
 * flag, its parameter and command lists, and an optional setup command. Strings start empty and
 * lists start as empty lists. DeviceLibrary.getDevice matches on type, and findDevices filters on
 * service and type.
 */
package no.fenreza.findit.common.device;

import java.util.ArrayList;
import java.util.List;

public class DeviceDescription {
    String name = "";
    /**
     * Compared ignoring case by DeviceLibrary.getDevice, and matched exactly against the approved
     * list in DeviceLibrary.findDevices.
     */
    String type = "";
    String edge = "";
    /**
     * Compared ignoring case to the "service" criterion in DeviceLibrary.findDevices.
     */
    String service = "";
    String imageUrl = "";
    String lookup = "";
    String lookupPrefix = "";
    boolean generate = false;
    /**
     * The getters return these live lists, and the setters replace them with whatever is passed,
     * null included.
     */
    List<DeviceParameterDescription> parameters = new ArrayList<>();
    List<DeviceCommandDescription> commands = new ArrayList<>();
    /**
     * Unlike the other fields this starts as null, so callers must check it before use.
     */
    DeviceCommandDescription setupCommand = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeviceCommandDescription getSetupCommand() {
        return setupCommand;
    }

    public void setSetupCommand(DeviceCommandDescription setupCommand) {
        this.setupCommand = setupCommand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEdge() {
        return edge;
    }

    public void setEdge(String edge) {
        this.edge = edge;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLookup() {
        return lookup;
    }

    public void setLookup(String lookup) {
        this.lookup = lookup;
    }

    public String getLookupPrefix() {
        return lookupPrefix;
    }

    public void setLookupPrefix(String lookupPrefix) {
        this.lookupPrefix = lookupPrefix;
    }

    public boolean isGenerate() {
        return generate;
    }

    public void setGenerate(boolean generate) {
        this.generate = generate;
    }

    public List<DeviceParameterDescription> getParameters() {
        return parameters;
    }

    public void setParameters(List<DeviceParameterDescription> parameters) {
        this.parameters = parameters;
    }

    public List<DeviceCommandDescription> getCommands() {
        return commands;
    }

    public void setCommands(List<DeviceCommandDescription> commands) {
        this.commands = commands;
    }
}
