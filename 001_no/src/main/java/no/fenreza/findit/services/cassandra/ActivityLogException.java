package no.fenreza.findit.services.cassandra;

import no.fenreza.findit.services.ServiceException;

/**
 * Activity log exception.
 */
public class ActivityLogException extends ServiceException {

	/**
	 * Fixed so that serialized instances stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 8492952420116272425L;

	/**
	 * Constructs a new <code>ActivityLogException</code> with <code>null</code> as its detail message.
	 */
	public ActivityLogException() {
		super();
	}

	/**
	 * Constructs a new <code>ActivityLogException</code> with the specified detail message and cause.
	 */
	public ActivityLogException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new <code>ActivityLogException</code> with the specified detail message.
	 */
	public ActivityLogException(String message) {
		super(message);
	}

	/**
	 * Constructs a new <code>ActivityLogException</code> with the specified cause.
	 */
	public ActivityLogException(Throwable cause) {
		super(cause);
	}

}
