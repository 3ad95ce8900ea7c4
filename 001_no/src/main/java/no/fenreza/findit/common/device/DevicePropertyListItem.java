/*
 * One allowed value of a property, with its alternative spellings and two highlight flags.
 * DeviceLibrary's highlight lookups return the first item with highlight set whose value or
 * alternatives match. value has no default and stays null until set.
 */
package no.fenreza.findit.common.device;

import java.util.ArrayList;
import java.util.List;

public class DevicePropertyListItem {
    String value;
    boolean highlight = false;
    boolean highlightValid = false;
    /**
     * Starts empty. The getter returns the live list, so additions through it change this item.
     */
    List<String> alternativeValues = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean getHighlightValid() {
        return highlightValid;
    }

    public void setHighlightValid(boolean highlightValid) {
        this.highlightValid = highlightValid;
    }

    public List<String> getAlternativeValues() {
        return alternativeValues;
    }

    public void setAlternativeValues(List<String> alternativeValues) {
        this.alternativeValues = alternativeValues;
    }

    /**
     * Checks the main value first, then each alternative, exactly and with case mattering. It
     * calls equals on value, so value must be set before this is used.
     */
    public boolean hasValue(String value) {
        if (getValue().equals(value))
            return true;

        for (String dplis : getAlternativeValues()) {
            if (dplis.equals(value))
                return true;
        }

        return false;
    }
}
