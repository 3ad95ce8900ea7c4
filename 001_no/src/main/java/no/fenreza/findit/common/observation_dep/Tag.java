/*
 * Lists tag kinds with their camelCase string values. toString mirrors getValue and is marked
 * deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum Tag implements ObservationValue {
    BEACON("beacon"),
    TAG("tag"),
    I_BUTTON("iButton");

    private String value;

    Tag(String value) {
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
