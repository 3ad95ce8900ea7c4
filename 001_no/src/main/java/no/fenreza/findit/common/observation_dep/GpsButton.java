/*
 * Maps button numbers to the numeric strings "0" to "2". toString mirrors getValue and is
 * deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum GpsButton implements ObservationValue {
    BUTTON_0("0"),
    BUTTON_1("1"),
    BUTTON_2("2");

    private String value;

    GpsButton(String key) {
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
