/*
 * Parses comma-separated key=value text into a map, trimming each key and value.
 */
package no.fenreza.findit.util;

import java.util.HashMap;
import java.util.Map;

public class PropertyUtil {


    public static Map<String,String> splitPropertyString(String str) {
        Map<String,String> properties = new HashMap<String, String>();

        if (str == null || !str.contains("="))
            return properties;

        String[] ar = str.split(",");
        for (int i = 0; i < ar.length; i++) {
            String s = ar[i].trim();
            // Only the text between the first and second = is kept, so "a=b=c" gives a to b. "a="
            // has no value and is skipped.
            String[] s1 = s.split("=");
            if (s1.length > 1) {
                properties.put(s1[0].trim(), s1[1].trim());
            }
        }
        return properties;
    }

}
