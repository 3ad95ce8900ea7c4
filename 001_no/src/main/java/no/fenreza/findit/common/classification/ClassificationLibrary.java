/*
 * Holds a shared map of classifications keyed by code, installed with setClassifications and read
 * by the static lookups. The lookup methods use the map directly, so they throw
 * NullPointerException if called before the setter. getClassifications returns null in that case.
 */
package no.fenreza.findit.common.classification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassificationLibrary {
    private static Map<String, Classification> classifications;

    public static void setClassifications(Map<String, Classification> classifications1) {
        classifications = classifications1;
    }

    public static Map<String, Classification> getClassifications() {
        return classifications;
    }

    /**
     * Returns the first entry without a parent, in the map's iteration order, or null if every
     * entry has one.
     */
    public static Classification getRootClassification() {
        for (Classification c : classifications.values()) {
            if (c.getParent() == null)
                return c;
        }

        return null;
    }

    public static boolean hasClassification(String code) {
        return classifications.containsKey(code);
    }

    /**
     * An unknown code yields a new one-element list holding just that code, never null.
     */
    public static List<String> findClassificationChainByCode(String code) {
        Classification c = classifications.get(code);
        if(c == null) {
            List<String> list = new ArrayList<>();
            list.add(code);
            return list;
        }
        return c.getChain();
    }
}
