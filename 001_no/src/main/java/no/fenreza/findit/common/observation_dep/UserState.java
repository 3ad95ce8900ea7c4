/*
 * Maps user availability states to lowercase strings. toString mirrors getValue and is marked
 * deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum UserState implements ObservationValue {
    AVAILABLE("available"),
    UNAVAILABLE("unavailable");

    private String value;

    UserState(String key) {
        this.value = key;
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
