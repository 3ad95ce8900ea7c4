/*
 * Base type for validators that test a property value string and may throw on input they cannot
 * parse.
 */
package no.fenreza.findit.common.device.validator;

public abstract class DevicePropertyValueValidator {
    public abstract boolean validate(String value) throws Exception;
}
