/*
 * Projected point storing easting in c1 and northing in c2, tied to a reference system. Conversion
 * in both directions casts that system to Projection, so these methods need a system that
 * implements it. Points are otherwise plain value holders.
 */
package no.fenreza.lib.mapping.refsys;

public class ProjectedCoordinates extends Coordinates {
	private ReferenceSystem crs;

	public ProjectedCoordinates(double c1, double c2, double c3,
			ReferenceSystem crs) {
		super(c1, c2, c3);
		this.crs = crs;
	}

	public ProjectedCoordinates(double c1, double c2, ReferenceSystem crs) {
		super(c1, c2);
		this.crs = crs;
	}

	/**
	 * All three values start at zero.
	 */
	public ProjectedCoordinates(ReferenceSystem crs) {
		super(0, 0, 0);
		this.crs = crs;
	}

	public void setEasting(double easting) {
		setC1(easting);
	}

	public void setNorthing(double northing) {
		setC2(northing);
	}

	public double getEasting() {
		return getC1();
	}

	public double getNorthing() {
		return getC2();
	}

	public ReferenceSystem getReferenceSystem() {
		return crs;
	}

	/**
	 * Throws ClassCastException when the point's system is not a Projection.
	 */
	public GeographicCoordinates convertToGeographic() {
		Projection rf = (Projection) crs;
		return rf.convertToGeographic(this);
	}

	/**
	 * Only easting and northing are copied from the converted point; c3 and the reference system
	 * are kept.
	 */
	public void setCoordinates(GeographicCoordinates geographicCoordinates) {
		Projection rf = (Projection) crs;
		ProjectedCoordinates temp = rf.convertToProjected(geographicCoordinates);
		setEasting(temp.getEasting());
		setNorthing(temp.getNorthing());
	}

	public CoordinateSystem getCoordinateSystem() {
		return crs.getCoordinateSystem();
	}

	public String toString() {
		return "easting: " + getEasting() + ", northing: " + getNorthing();
	}

}
