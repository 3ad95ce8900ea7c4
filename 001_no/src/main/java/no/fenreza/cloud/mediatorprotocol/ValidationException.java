package no.fenreza.cloud.mediatorprotocol;

/**
 * Raised by validate() when a message lacks or has a wrong value.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }

}
