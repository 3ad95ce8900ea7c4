/*
 * Maps usage flags to the strings "true" and "false". toString mirrors getValue and is marked
 * deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum InUse implements ObservationValue {
    TRUE("true"),
    FALSE("false");

    private String value;

    InUse(String value) {
        this.value = value;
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
