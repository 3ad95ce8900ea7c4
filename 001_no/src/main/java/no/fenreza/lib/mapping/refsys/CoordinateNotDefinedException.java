package no.fenreza.lib.mapping.refsys;

/**
 * Exception thrown when one or more coordinate fields in Coordinates class is not well defined for current coordinate system
 * 
 */
public class CoordinateNotDefinedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CoordinateNotDefinedException(String s) {
		super(s);
	}
}
