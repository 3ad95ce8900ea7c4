/*
 * Unchecked exception for this application; its four constructors pass the message and cause, when
 * given, straight to RuntimeException.
 */
package no.fenreza.findit;

public class FindItException extends RuntimeException {
    private static final long serialVersionUID = 7603365789867797610L;

    public FindItException() {
    }

    public FindItException(String message, Throwable cause) {
        super(message, cause);
    }

    public FindItException(String message) {
        super(message);
    }

    public FindItException(Throwable cause) {
        super(cause);
    }
}
