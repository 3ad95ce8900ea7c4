/*
 * Maps digital I/O states to the strings "on" and "off". toString mirrors getValue and is marked
 * deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum DigitalIO implements ObservationValue {
    ON("on"),
    OFF("off");

    private String value;

    private DigitalIO(String key) {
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
