/*
 * Geographic point storing latitude in c1, longitude in c2 and height in c3, tied to a reference
 * system that defaults to the WGS84Geographic2D singleton. It can take its position from another
 * geographic point or from a projected point, which it converts through that point's system.
 */
package no.fenreza.lib.mapping.refsys;

public class GeographicCoordinates extends Coordinates {

	private ReferenceSystem crs;

	public GeographicCoordinates(double latitude, double longitude,
			ReferenceSystem crs) {
		super(latitude, longitude);
		this.crs = crs;
	}

	public GeographicCoordinates(double latitude, double longitude) {
		super(latitude, longitude);
		crs = WGS84Geographic2D.getInstance();
	}

	public ReferenceSystem getReferenceSystem() {
		return crs;
	}

	public CoordinateSystem getCoordinateSystem() {
		return crs.getCoordinateSystem();
	}

	public void setLatitude(double latitude) {
		setC1(latitude);
	}

	public void setLongitude(double longitude) {
		setC2(longitude);
	}

	public void setHeight(double height) {
		setC3(height);
	}

	public double getLatitude() {
		return getC1();
	}

	public double getLongitude() {
		return getC2();
	}

	public double getHeight() {
		return getC3();
	}

	/**
	 * Copies only latitude and longitude; height and this point's reference system stay as they
	 * were.
	 */
	public void setCoordinates(GeographicCoordinates coord) {
		setLongitude(coord.getLongitude());
		setLatitude(coord.getLatitude());
	}

	/**
	 * The conversion casts the projected point's system to Projection, so a system that does not
	 * implement it throws ClassCastException.
	 */
	public void setCoordinates(ProjectedCoordinates projected) {
		GeographicCoordinates coord = projected.convertToGeographic();
		setLongitude(coord.getLongitude());
		setLatitude(coord.getLatitude());
	}

	/**
	 * Prints longitude first although latitude is stored first.
	 */
	public String toString() {
		return "longitude: " + getLongitude() + ", latitude: " + getLatitude();
	}

}
