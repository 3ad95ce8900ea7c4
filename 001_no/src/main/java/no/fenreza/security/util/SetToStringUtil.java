/*
 * Converts a set of strings to and from one string in which each item is wrapped in braces, for
 * example {a}{b}. Items lose any brace characters on the way in, so a stored item never contains
 * one.
 */
package no.fenreza.security.util;

import java.util.HashSet;
import java.util.Set;

public class SetToStringUtil {

    private static String decodeString(String string) {
        if (string == null) {
            return "";
        }
        String o = string.replace("}", "");
        o = o.replace("{", "");
        return o;
    }

    private static String encodeString(String string) {
        if (string == null) {
            return "";
        }
        String o = string.replace("}", "");
        o = o.replace("{", "");
        return o;
    }

    /**
     * Splitting "{a}{b}" on "{" gives "", "a}" and "b}"; stripping braces yields a and b, and
     * empty pieces such as the leading one are dropped. Input lacking either brace gives an empty
     * set, and an item stored as {} vanishes.
     */
    public static Set<String> deserialize(String listString) {
        Set<String> list = new HashSet<String>();
        if (listString == null || !listString.contains("{") || !listString.contains("}")) {
            return list;
        }
        String[] listSplit = listString.split("\\{");
        for (String ls : listSplit) {
            try {
                String a = decodeString(ls);
                if (!a.isEmpty()) {
                    list.add(a);
                }
            } catch (Exception exc) {
            }
        }
        return list;
    }

    public static String serialize(Set<String> list) {
        StringBuilder listAsString = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                // Null items are skipped, so they cannot round-trip through deserialize.
                if (s != null) {
                    listAsString.append("{");
                    listAsString.append(encodeString(s));
                    listAsString.append("}");
                }
            }
        }
        return listAsString
                .toString();
    }
}
