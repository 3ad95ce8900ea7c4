package no.fenreza.lib.mapping.refsys;

/**
 * This is where geodetic parameters for reference systems may be defined.
 */

public interface ReferenceSystems {
	// Geodetic reference system parameters
	public static final int WGS84_GEOGRAPHICAL = 4326;
	/**
	 * 32633 lies in the UTM range the factory accepts.
	 */
	public static final int WGS84_UTM_ZONE_33N = 32633;
}
