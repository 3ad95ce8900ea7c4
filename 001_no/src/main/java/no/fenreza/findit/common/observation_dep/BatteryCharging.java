/*
 * Maps charging states to lowercase strings returned by getValue. toString returns the same string
 * but is marked deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum BatteryCharging implements ObservationValue {
    ON("on"),
    OFF("off");

    private String value;

    BatteryCharging(String key) {
        value = key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Deprecated
    @Override
    public String toString() {
        return value;
    }
}
