/*
 * Singleton WGS84 geographic 2D reference system, typed GEOGRAPHIC, whose ellipsoidal two-axis
 * coordinate system has EPSG code 6422.
 */
package no.fenreza.lib.mapping.refsys;

public class WGS84Geographic2D extends ReferenceSystem {
	public static final int EPSGCODE = 4326;
	private static WGS84Geographic2D ref = null;
	
	private WGS84Geographic2D(int epsgCode, String name, CoordinateSystem coordinateSystem) {
		super(epsgCode, name, coordinateSystem);
		setType(ReferenceSystem.GEOGRAPHIC);
	}
	public static ReferenceSystem getInstance() {
		// Built on the first call and the same instance is returned afterwards.
		if (ref == null) {
			CoordinateSystem cs =
				new CoordinateSystem(6422, "Ellipsoidal 2D CS. Axes: latitude, longitude. Orientations: north, east.  UoM: deg", CoordinateSystem.ELLIPSOIDAL, 2);
			ref =
				new WGS84Geographic2D(EPSGCODE, "WGS84", cs);
		}
		return ref;
	}
}
