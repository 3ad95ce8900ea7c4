package no.fenreza.findit.common.device;

/**
 * A primary parameter of a device type, such as its IMEI or msisdn. A hidden parameter is not
 * offered to the filters as a "config." value.
 */
public class DeviceParameterDescription {
    String name = "";
    String type = "";
    boolean hidden = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
