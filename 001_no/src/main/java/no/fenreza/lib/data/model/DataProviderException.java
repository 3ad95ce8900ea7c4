/*
 * Checked exception from provider start, stop and restart calls, with an optional cause.
 */
package no.fenreza.lib.data.model;

public class DataProviderException extends Exception {

	private static final long serialVersionUID = -2415282770512813684L;
	
	public DataProviderException(String message) {
		super(message);
	}
	


	public DataProviderException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
