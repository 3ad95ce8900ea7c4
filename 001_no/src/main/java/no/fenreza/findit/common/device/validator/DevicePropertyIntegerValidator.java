/*
 * Empty class with no state, methods or supertype of its own.
 */
package no.fenreza.findit.common.device.validator;

public class DevicePropertyIntegerValidator {
}
