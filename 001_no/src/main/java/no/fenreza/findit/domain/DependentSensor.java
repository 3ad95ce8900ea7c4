package no.fenreza.findit.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The configuration of one dependent sensor, one entry of a device configuration's dependent
 * sensor JSON. Not an entity: SensorDeviceConfigurationImpl builds it from and writes it back to
 * that JSON.
 */
public class DependentSensor {

    private final JsonObject json;

    public DependentSensor(JsonObject json) {
        this.json = json;
    }

    public JsonElement toJSON() {
        return json;
    }
}
