package no.fenreza.lib.mapping.refsys;

/**
 * Exception thrown when UTM projection is not defined for given coordinates
 * 
 */
public class UTMProjectedNotDefinedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the object's toString as the message; a null object throws NullPointerException.
	 */
	public UTMProjectedNotDefinedException(Object object) {
		super(object.toString());
	}

	public UTMProjectedNotDefinedException(String s) {
		super(s);
	}
}
