/*
 * Accepts a value that equals a configured string, optionally ignoring case. A configured "*"
 * matches anything.
 */
package no.fenreza.findit.common.device.validator;

public class DevicePropertyStringValidator extends DevicePropertyValueValidator {
    private String value;
    private Boolean ignoreCase;

    public DevicePropertyStringValidator(String value, Boolean ignoreCase) {
        this.value = value;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public boolean validate(String value) throws Exception {
        // The wildcard check comes first, so a "*" pattern accepts even a null input.
        if ("*".equals(this.value)) {
            return true;
        }
        // A null flag counts as case-sensitive.
        if (ignoreCase != null && ignoreCase == true) {
            return value.equalsIgnoreCase(this.value);
        } else {
            // A null input throws NullPointerException here.
            return value.equals(this.value);
        }
    }
}
