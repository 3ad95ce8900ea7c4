/*
 * Checked, so callers must catch or declare it; each constructor passes its message and cause
 * straight to Exception, where getMessage() and getCause() return them.
 */
package no.fenreza.findit.services;

/**
 * Checked failure of a service.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException() {
        super();
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
