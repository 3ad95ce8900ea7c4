/*
 * Lists position quality states with camelCase string values. RETRIEVED and NOT_RETRIEVED are
 * deprecated. toString mirrors getValue and is itself deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum GpsPosition implements ObservationValue {
    VALID("valid"),
    INVALID("invalid"),
    LAST_KNOWN("lastKnown"),
    @Deprecated
    RETRIEVED("retrieved"),
    @Deprecated
    NOT_RETRIEVED("notRetrieved");

    private String value;

    GpsPosition(String value) {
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
