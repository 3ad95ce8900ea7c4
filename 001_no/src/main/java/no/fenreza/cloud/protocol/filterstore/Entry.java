/*
 * Named String-to-String pair, giving observation lists a concrete serializable entry type.
 */
package no.fenreza.cloud.protocol.filterstore;

import java.util.AbstractMap;

public class Entry extends AbstractMap.SimpleEntry<String, String> {

    private static final long serialVersionUID = -1471651919217543977L;

    public Entry(String key, String value) {
        super(key, value);
    }
}
