/*
 * Holds a timestamped key/value pair and converts lists of them to and from one string of the form
 * {key|value|millis}{...}. Serialization drops incomplete entries, keeps one entry per key and
 * strips the three delimiter characters from every field, while deserialization skips any piece it
 * cannot parse, so a round trip does not throw on malformed pieces but can lose data.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssetVariable implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;
    private Date time;

    /**
     * Uses fixed key and value strings and the current time; deserializeListFromString overwrites
     * all three.
     */
    public AssetVariable() {
        key = "nyi";
        value = "nyi";
        time = new Date();
    }

    public AssetVariable(String key, String value) {
        this.key = key;
        this.value = value;
        this.time = new Date();
    }

    public AssetVariable(String key, String value, Date time) {
        this.key = key;
        this.value = value;
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Removes '{', '}' and '|' rather than escaping them, so "a|b" becomes "ab"; encodeString does
     * the same, which keeps every written field free of delimiters.
     */
    private static String decodeString(String s) {
        String o = s.replace("}", "");
        o = o.replace("{", "");
        o = o.replace("|", "");
        return o;
    }

    private static String encodeString(String s) {
        String o = s.replace("}", "");
        o = o.replace("{", "");
        o = o.replace("|", "");
        return o;
    }

    public static List<AssetVariable> deserializeListFromString(String assetVariableList) {
        List<AssetVariable> variables = new ArrayList<>();
        // Input lacking any of the three delimiters yields an empty list; a null argument throws
        // NullPointerException from contains.
        if (assetVariableList.contains("{") && assetVariableList.contains("}") && assetVariableList.contains("|")) {
            // Splitting "{k|v|1000}" on '{' gives "" and "k|v|1000}"; the empty piece fails at
            // index 1 and is skipped by the catch, and decodeString strips the trailing '}' so the
            // time parses as 1000.
            String[] variableSplit = assetVariableList.split("\\{");
            for (String variableString : variableSplit) {
                try {
                    String[] variableProps = variableString.split("\\|");
                    String key = decodeString(variableProps[0]);
                    String value = decodeString(variableProps[1]);
                    Date time = new Date(Long.parseLong(decodeString(variableProps[2])));
                    AssetVariable t = new AssetVariable();
                    t.setKey(key);
                    t.setValue(value);
                    t.setTime(time);
                    variables.add(t);
                } catch (Exception e) {
                    // Malformed entries are skipped
                }
            }
        }
        return variables;
    }

    public static String serializeListToString(List<AssetVariable> variables) {
        // Keep one variable per key; a later one replaces it only if its value differs and it is newer
        StringBuilder variablesAsString = new StringBuilder();
        List<AssetVariable> variablesToSerialize = new ArrayList<>();
        for (AssetVariable variable : variables) {
            // Entries that are null or have a null or empty key, a null value or a null time are
            // dropped.
            if (variable != null && variable.getKey() != null && variable.getValue() != null && !variable.getKey().equals("") && variable.getTime() != null) {
                AssetVariable existingVariable = null;
                for (AssetVariable processedVariable : variablesToSerialize) {
                    if (processedVariable.getKey().equals(variable.getKey())) {
                        existingVariable = processedVariable;
                        break;
                    }
                }
                if (existingVariable == null) {
                    variablesToSerialize.add(variable);
                } else if (!existingVariable.getValue().equals(variable.getValue())) {
                    // Only a strictly newer time replaces; with an equal value or an equal time
                    // the first kept entry stays. A replacement moves to the end of the list,
                    // changing the output order.
                    if (existingVariable.getTime().getTime() < variable.getTime().getTime()) {
                        variablesToSerialize.remove(existingVariable);
                        variablesToSerialize.add(variable);
                    }
                }
            }
        }
        for (AssetVariable variable : variablesToSerialize) {
            variablesAsString.append("{");
            variablesAsString.append(encodeString(variable.getKey()));
            variablesAsString.append("|");
            variablesAsString.append(encodeString(variable.getValue()));
            variablesAsString.append("|");
            // Time is written as epoch milliseconds, the form Long.parseLong reads back.
            variablesAsString.append(encodeString(String.valueOf(variable.getTime().getTime())));
            variablesAsString.append("}");
        }
        return variablesAsString.toString();
    }
}
