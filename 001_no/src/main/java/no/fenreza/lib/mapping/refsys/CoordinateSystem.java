/*
 * Immutable description of a coordinate system: EPSG code, name, axis type and dimension, all set
 * only by the constructor. The type is meant to be one of the int constants below, but the
 * constructor does not check it.
 */
package no.fenreza.lib.mapping.refsys;

public class CoordinateSystem {

	public static final int SPHERICAL = 1;
	public static final int ELLIPSOIDAL = 2;
	public static final int CARTESIAN = 3;
	public static final int AFFINE = 4;
	public static final int POLAR = 5;
	public static final int GRAV_RELATED = 6;
	public static final int CYLINDRICAL = 7;
	public static final int LINEAR = 8;

	private int epsgCode;
	private String name;
	private int type;
	private int dimension;

	public CoordinateSystem(int epsgCode, String name, int coordinateType,
			int dimension) {
		this.epsgCode = epsgCode;
		this.name = name;
		this.type = coordinateType;
		this.dimension = dimension;
	}
	public String getEpsgCodeString() {
		// The number is prefixed as is, e.g. 6422 gives "EPSG:6422".
		return "EPSG:" + epsgCode;
	}
	public int getEpsgCode() {
		return this.epsgCode;
	}
	public String getName() {
		return this.name;
	}
	public int getType() {
		return this.type;
	}
	public int getDimension() {
		return this.dimension;
	}
	public String toString() {
		return "CS: " + getName();
	}
}
