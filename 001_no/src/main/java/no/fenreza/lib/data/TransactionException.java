/*
 * Unchecked exception with a message, thrown when a handle operation or transaction cannot
 * proceed.
 */
package no.fenreza.lib.data;

public class TransactionException extends RuntimeException {
	private static final long serialVersionUID = 7563965417908856029L;

	public TransactionException(String message) {
		super(message);
	}
	
}
