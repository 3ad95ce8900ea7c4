/*
 * Holds a single calendar event action with the camelCase value "finishActive". toString mirrors
 * getValue and is deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum CalendarEventAction implements ObservationValue {
    FINISH_ACTIVE("finishActive");

    private String value;

    private CalendarEventAction(String key) {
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
