/*
 * Builds a 32-sided polygon approximating a circle around (x, y), tagged with the WGS84 geographic
 * reference system; the radius uses the same units as the coordinates.
 */
package no.fenreza.findit.util;

import no.fenreza.lib.mapping.refsys.ReferenceSystems;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.PrecisionModel;

public class Circle {

	/**
	 * Create a Polygon for the circle
	 * 
	 * @param radius in degrees
	 * @return a Polygon with about 32 "segments"
	 */
	public static Geometry createCircle(double x, double y, double radius) {
		final int SIDES = 32;
		// One extra slot, because a JTS linear ring must be closed by repeating its first
		// coordinate.
		final Coordinate coords[] = new Coordinate[SIDES + 1];
		for (int i = 0; i < SIDES; i++) {
			// Steps of 2π/32; i = 8 gives π/2, the point (x, y + radius).
			final double angle = (i / (double) SIDES) * Math.PI * 2.0;
			final double dx = Math.cos(angle) * radius;
			final double dy = Math.sin(angle) * radius;
			coords[i] = new Coordinate(x + dx, y + dy);
		}
		coords[SIDES] = coords[0];

		final GeometryFactory factory = new GeometryFactory(new PrecisionModel(), ReferenceSystems.WGS84_GEOGRAPHICAL);
		LinearRing ring = factory.createLinearRing(coords);

		// A null hole array gives a polygon with no interior rings.
		return factory.createPolygon(ring, null);
	}
}
