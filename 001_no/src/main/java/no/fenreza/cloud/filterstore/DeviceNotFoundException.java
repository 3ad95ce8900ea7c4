/*
 * A CommandException subtype that adds no state of its own and carries only a message and,
 * optionally, a cause.
 */
package no.fenreza.cloud.filterstore;

import no.fenreza.findit.cmd.CommandException;

public class DeviceNotFoundException extends CommandException {
    private static final long serialVersionUID = 3626140223475086393L;

    public DeviceNotFoundException(String message) {
        super(message);
    }
    
    public DeviceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
