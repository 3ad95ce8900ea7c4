package no.fenreza.findit.domain;

import java.io.Serializable;

/**
 * Implementation of an enumeration class for carrier types.
 *
 *
 */
public enum Carrier implements Serializable {

    /**
     * value for sms carriers
     */
    SMS("sms"),
    /**
     * value for IP carriers
     */
    IP("ip"),
    /**
     * value for carriers of type DTMF
     */
    DTMF("dtmf"),

    /**
     * Default value for unknown carriers
     */
    UNKNOWN("unknown");



    /**
     * This constructor sets the carrier key representation of the carrier type.
     *
     * @param v the carrier key representation
     */
    private Carrier(String v) {
        key = v;
    }


    private String key;

    /**
     * Key representation of the carrier.
     *
     *
     * @return the carrier key
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns an instance of a carrier type based on a provided key string.
     *
     *
     * @param key the carrier key represented as a string
     * @return the carrier based on the key string
     */
    public static Carrier getCarrierFromKey(String key) {
        Carrier[] c = Carrier.values();
        for (Carrier carrier : c) {
            if (carrier.getKey().equalsIgnoreCase(key)) {
                return carrier;
            }
        }
        return UNKNOWN;
    }

}
