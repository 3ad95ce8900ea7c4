/*
 * Builds coordinate objects bound to one reference system, chosen at construction from an EPSG
 * number, an "EPSG:nnnn" string, a UTM zone and hemisphere, or a ready ReferenceSystem. Numeric
 * codes are accepted only for the WGS 84 UTM ranges 32601–32660 and 32701–32760 (given to
 * UTMProjection) or 4326 (the WGS84Geographic2D singleton); any other code throws
 * IllegalArgumentException. The factory methods use the held system's type to pick the geographic
 * or projected system for new points, and hand projected conversion to the system when it
 * implements Projection.
 */
package no.fenreza.lib.mapping.refsys;

public class CoordinateFactory implements ReferenceSystems {
	
	ReferenceSystem crs;
	
	public CoordinateFactory(ReferenceSystem crs) {
		this.crs = crs;
	}
	public CoordinateFactory(int referenceSystem) {
		if ((referenceSystem >= 32601) && (referenceSystem <= 32660) ||
				(referenceSystem >= 32701) && (referenceSystem <= 32760)) {
			this.crs = UTMProjection.getInstance(referenceSystem);
			return;
		}
		if (referenceSystem == WGS84_GEOGRAPHICAL) {
			this.crs = WGS84Geographic2D.getInstance();
			return;
		}
		throw new IllegalArgumentException("Coordinatesystem (EPSG) " + referenceSystem + " not implemented.");
	}
	public CoordinateFactory(String EPSGString) {
		// substring(5) drops the five-character prefix, so "EPSG:32633" parses to 32633;
		// non-digits give NumberFormatException and a string shorter than five characters gives
		// StringIndexOutOfBoundsException.
		int referenceSystem = Integer.parseInt(EPSGString.substring(5));
		if ((referenceSystem >= 32601) && (referenceSystem <= 32660) ||
				(referenceSystem >= 32701) && (referenceSystem <= 32760)) {
			crs = UTMProjection.getInstance(referenceSystem);
			return;
		}
		if (referenceSystem == WGS84_GEOGRAPHICAL) {
			crs = WGS84Geographic2D.getInstance();
			return;
		}
		throw new IllegalArgumentException("Coordinatesystem (EPSG) " + referenceSystem + " not implemented.");
	}
	
	public static CoordinateFactory createUTM(int zoneNumber, int hemisphere) {
		return new CoordinateFactory(UTMProjection.getInstance(zoneNumber, hemisphere));
	}

	public String getEpsgCodeString() {
		return crs.getEpsgCodeString();
	}

	public int getReferenceSystemNumber() {
		return crs.getReferenceSystemNumber();
	}
	
	/**
	 * A projected system yields a point in its source system and a geographic system yields a
	 * point in itself; a NOT_DEFINED type leaves the point's system null.
	 */
	public GeographicCoordinates createGeographicCoordinates() {
		ReferenceSystem crsGeographic = null;
		if (crs.getType() == ReferenceSystem.PROJECTED) {
			crsGeographic = crs.getSourceCRS();
		}
		else if (crs.getType() == ReferenceSystem.GEOGRAPHIC) {
			crsGeographic = crs;
		}
		return new GeographicCoordinates(0, 0, crsGeographic);
	}
	/**
	 * Returns null unless the held system's type is PROJECTED; otherwise the point starts at
	 * easting 0, northing 0.
	 */
	public ProjectedCoordinates createProjectedCoordinates() {
		ProjectedCoordinates projected = null;
		if (crs.getType() == ReferenceSystem.PROJECTED) {
			projected =  new ProjectedCoordinates(0, 0, crs);
		}
		return projected;
	}
	public ProjectedCoordinates createProjectedCoordinates(GeographicCoordinates lonlat) {
		ProjectedCoordinates projected = null;
		// Projection is checked before the type, so a system that implements it converts the given
		// point, while a PROJECTED system without it ignores lonlat and returns the origin.
		if (crs instanceof Projection) {
			Projection projection = (Projection)crs;
			return projection.convertToProjected(lonlat);
		}
		else if (crs.getType() == ReferenceSystem.PROJECTED) {
			projected =  new ProjectedCoordinates(0, 0, crs);
		}
		return projected;
	}
/**
 * Round trip in UTM zone 33N: sets a projected point, converts it to geographic, then projects
 * that back.
 */
public static void main(String[] args) {
	CoordinateFactory cf = new CoordinateFactory("EPSG:32633");
	
	ProjectedCoordinates coord = cf.createProjectedCoordinates();
	coord.setEasting(244175.0);
	coord.setNorthing(6641033.0);
	System.out.println(coord);
	
	GeographicCoordinates lonlat = coord.convertToGeographic();
	System.out.println(lonlat);
	
	coord = cf.createProjectedCoordinates(lonlat);
	System.out.println(coord);
}
}
