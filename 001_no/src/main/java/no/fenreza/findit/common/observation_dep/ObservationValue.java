/*
 * Common contract for enums that expose the string value an observation carries.
 */
package no.fenreza.findit.common.observation_dep;

public interface ObservationValue {
    public String getValue();
}
