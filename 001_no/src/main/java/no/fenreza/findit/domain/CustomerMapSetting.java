/*
 * Enumerates the map layers a customer can choose, each tied to a short key string, with helpers
 * that group the Google and Statkart layers and a parser that turns a key back into its constant.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

public enum CustomerMapSetting implements Serializable {
    OPENSTREETMAP("osm"), 
	GOOGLE_STREETS("google"), 
	GOOGLE_SATELLITE("google.satellite"), 
	GOOGLE_HYBRID("google.hybrid"), 
	GOOGLE_TERRAIN("google.terrain"), 
	STATKART("statkart"),
	STATKART_SEA("statkart.sea"), 
	STATKART_TOPO2("statkart.topo2"), 
    QQ_MAP("qqmap");

    /**
     * Set once per constant; fromString matches the same strings.
     */
    private String messageKey;
    
    private CustomerMapSetting(String messageKey) {
        this.messageKey = messageKey;
    }
    
    public String getMessageKey() {
        return messageKey;
    }

    public boolean isGoogle() {
        return this == GOOGLE_STREETS || this == GOOGLE_SATELLITE || this == GOOGLE_HYBRID || this == GOOGLE_TERRAIN;
    }

    public boolean isStatkart() {
        return this == STATKART || this == STATKART_SEA || this == STATKART_TOPO2;
    }
    
    /**
     * Compares the argument case-insensitively against each key in turn, so "Google.Satellite"
     * yields GOOGLE_SATELLITE, and a null argument throws NullPointerException. A new constant
     * needs its own branch here.
     */
    public static CustomerMapSetting fromString(String s) {
        if (s.equalsIgnoreCase("osm"))
            return OPENSTREETMAP;
        else if (s.equalsIgnoreCase("google"))
            return GOOGLE_STREETS;
        else if (s.equalsIgnoreCase("google.satellite"))
            return GOOGLE_SATELLITE;
        else if (s.equalsIgnoreCase("google.hybrid"))
            return GOOGLE_HYBRID;
        else if (s.equalsIgnoreCase("google.terrain"))
            return GOOGLE_TERRAIN;
        else if (s.equalsIgnoreCase("statkart"))
            return STATKART;
        else if (s.equalsIgnoreCase("statkart.sea"))
            return STATKART_SEA;
        else if (s.equalsIgnoreCase("statkart.topo2"))
            return STATKART_TOPO2;
        else if (s.equalsIgnoreCase("qqmap"))
            return QQ_MAP;
        // Unknown keys, including an empty string, end here and return null.
        return null;
    }
    
}
