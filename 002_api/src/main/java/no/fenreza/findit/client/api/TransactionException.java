/*
 * An exception that carries an optional numeric code. The code stays -1 unless one of the two
 * code-taking constructors sets it.
 */
package no.fenreza.findit.client.api;

public class TransactionException extends Exception {

	private static final long serialVersionUID = -8487774490106258044L;
	
	/**
	 * -1 means no code was supplied.
	 */
	private int code = -1;

	public TransactionException(String message) {
		super(message);
	}

	public TransactionException(String message, int code) {
		super(message);
		this.code = code;
	}

	public TransactionException(Throwable throwable) {
		super(throwable);
	}

	public TransactionException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public TransactionException(String message, Throwable throwable, int code) {
		super(message, throwable);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
