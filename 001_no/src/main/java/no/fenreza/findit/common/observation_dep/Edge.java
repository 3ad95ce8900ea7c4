/*
 * Enumerates edge identifiers, each carrying a lowercase string value, some hyphenated, returned
 * by getValue. One constant's value is a short abbreviation of its name rather than the name
 * itself. toString returns the same value but is marked deprecated.
 */
package no.fenreza.findit.common.observation_dep;

public enum Edge implements ObservationValue {
    XCONNECT("xconnect"),
    QUECLINK("queclink"),
    SMARTTRACKER("smarttracker"),
    IDTEQ("idteq"),
    MYBODYGUARD("mbg"),
    TELIC("telic"),
    TELTONIKA_FM("teltonika-fm"),
    TELTONIKA_GH("teltonika-gh"),
    ONSAT_T205("onsat-t205"),
    ONSAT_GT1800("onsat-gt1800"),
    SHEPHERD("shepherd");

    private String value;

    Edge(String key) {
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
