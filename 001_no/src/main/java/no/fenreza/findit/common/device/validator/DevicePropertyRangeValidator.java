/*
 * Accepts a value when its decimal parse lies in the inclusive range min to max.
 */
package no.fenreza.findit.common.device.validator;

public class DevicePropertyRangeValidator extends DevicePropertyValueValidator {
    private double min, max;

    public DevicePropertyRangeValidator(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean validate(String value) throws Exception {
        // Non-numeric text makes parseDouble throw, and the exception reaches the caller. A parsed
        // NaN fails both comparisons, so it yields false.
        Double v = Double.parseDouble(value);
        return (v >= min && v <= max);

    }
}
