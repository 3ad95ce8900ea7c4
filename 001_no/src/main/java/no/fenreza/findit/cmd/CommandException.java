/*
 * Checked exception with the four standard Exception constructors, so a caller can pass a message,
 * a cause, both, or neither.
 */
package no.fenreza.findit.cmd;

/**
 * Checked failure of a command, handler or service call.
 */
public class CommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommandException() {
        super();
    }

    public CommandException(String message) {
        super(message);
    }

    public CommandException(Throwable cause) {
        super(cause);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }

}
