/*
 * Lists message carriers with lowercase values, including an UNKNOWN fallback. toString mirrors
 * getValue and is marked deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum Carrier implements ObservationValue {
    SMS("sms"),
    IP("ip"),
    DTMF("dtmf"),
    UNKNOWN("unknown");

    private String value;

    Carrier(String value) {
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
