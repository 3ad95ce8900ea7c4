package no.fenreza.findit.util;

/**
 * A data value of an observation, taken from a permanent property that the device library
 * describes as a data value. It holds either a text or a numeric value.
 */
public class ObservationDataValue {

    private String type;
    private String valueType;
    private String unit;
    private String textValue;
    private Double numericValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public Double getNumericValue() {
        return numericValue;
    }

    public void setNumericValue(Double numericValue) {
        this.numericValue = numericValue;
    }

}
