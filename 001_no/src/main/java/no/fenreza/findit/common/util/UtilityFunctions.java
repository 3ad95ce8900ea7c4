/*
 * Static helpers that build new mutable HashMap and ArrayList instances from varargs, with an
 * Object and a String variant of each.
 */
package no.fenreza.findit.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilityFunctions implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Reads the arguments as alternating key and value, so map("a", 1, "b", 2) gives {a=1, b=2}. A
	 * repeated key keeps the later value because put overwrites it.
	 */
	public static Map<Object, Object> map(Object... keyValuePair) {
        // An odd count, such as three arguments, would leave the last key without a value, so the
        // method throws instead.
        if (keyValuePair.length % 2 == 1) {
            throw new RuntimeException("key value array cannot be uneven!");
        }
        Map<Object, Object> m = new HashMap<Object, Object>();
        for (int i = 0; i < keyValuePair.length; i = i + 2) {
            m.put(keyValuePair[i], keyValuePair[i+1]);
        }
        return m;
    }

    public static Map<String, String> mapStr(String... keyValuePair) {
        if (keyValuePair.length % 2 == 1) {
            throw new RuntimeException("key value array cannot be uneven!");
        }
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < keyValuePair.length; i = i + 2) {
            m.put(keyValuePair[i], keyValuePair[i+1]);
        }
        return m;
    }
   
    /**
     * Copies the values in order into a new ArrayList, so no arguments give an empty list.
     */
    public static List<Object> list(Object... values) {
        List<Object> m = new ArrayList<Object>();
        for (int i = 0; i < values.length; i++) {
            m.add(values[i]);
        }
        return m;
    }
   
    public static List<String> listStr(String... values) {
        List<String> m = new ArrayList<String>();
        for (int i = 0; i < values.length; i++) {
            m.add(values[i]);
        }
        return m;
    }
}
