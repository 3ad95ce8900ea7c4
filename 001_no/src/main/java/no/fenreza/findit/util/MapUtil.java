package no.fenreza.findit.util;

public class MapUtil {

	/**
	 * Distance in metres between two points given in degrees, measured on the ellipsoid set below.
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double wgs1[] = new double[2];
		double wgs2[] = new double[2];
		double ellip[] = new double[2];
		
		wgs1[0] = Math.toRadians(lat1);
		wgs1[1] = Math.toRadians(lon1);
		wgs2[0] = Math.toRadians(lat2);
		wgs2[1] = Math.toRadians(lon2);
		// WGS84 equatorial radius in metres and its flattening. The distance comes out in the same
		// unit as the radius.
		ellip[0] = 6378137; 
		ellip[1] = 0.0033528106647474805d;

		double result[] = ellipsoidal_great_circle(wgs1, wgs2, ellip);

		return result[2];
	}
	
	public static double getDistance(float fromLatitude, float fromLongitude, float toLatitude, float toLongitude) {
		double wgs1[] = new double[2];
		double wgs2[] = new double[2];
		double ellip[] = new double[2];
		
		wgs1[0] = Math.toRadians(fromLatitude);
		wgs1[1] = Math.toRadians(fromLongitude);
		wgs2[0] = Math.toRadians(toLatitude);
		wgs2[1] = Math.toRadians(toLongitude);
		ellip[0] = 6378137; 
		ellip[1] = 0.0033528106647474805d;

		double result[] = ellipsoidal_great_circle(wgs1, wgs2, ellip);

		// Truncates to whole metres, so this overload never returns a fraction.
		return (int) result[2];
	}
	
	/**
	 * Any empty argument gives 0. Otherwise the text is parsed as float and measured by the float
	 * overload, so the result is also whole metres.
	 */
	public static double getDistance(String fromLatitude, String fromLongitude, String toLatitude, String toLongitude) {
		if (fromLatitude.length() > 0 && fromLongitude.length() > 0 && toLatitude.length() > 0 && toLongitude.length() > 0) {
			return MapUtil.getDistance(Float.valueOf(fromLatitude).floatValue(), Float.valueOf(fromLongitude).floatValue(), 
					Float.valueOf(toLatitude).floatValue(), Float.valueOf(toLongitude).floatValue());
		} else 
			return 0;
	}
	
	/**
	 * Iterative inverse solution on the ellipsoid. It returns forward azimuth and back azimuth in
	 * radians, then distance. The pre-decrement from 40 allows at most 39 passes, and the loop
	 * stops once the longitude term changes by less than epsilon.
	 */
	private static double[] ellipsoidal_great_circle(double[] wgs1, double[] wgs2, double[] ellip) {
		double faz, baz, c, cx, cy, cz, d, e, epsilon;
		int iter = 40;
		double r, s, sx, sa, sy, tu1, tu2, x, xx, y, c2a, cu1, cu2, su1;

		double[] result = new double[3];
		epsilon = 0.00000000000005D;
		r = 1.0d - ellip[1];

		// Coincident points return early because sy would be 0 and the division for sa below would
		// give NaN.
		if ((Math.abs(wgs1[0] - wgs2[0]) < epsilon) && (Math.abs(wgs1[1] - wgs2[1]) < epsilon)) {
			result[0] = 0;
			result[1] = 0;
			result[2] = 0;
			return result;
		}

		tu1 = r * Math.sin(wgs1[0]) / Math.cos(wgs1[0]);
		tu2 = r * Math.sin(wgs2[0]) / Math.cos(wgs2[0]);
		cu1 = 1.0d / Math.sqrt(tu1 * tu1 + 1.0d);
		su1 = cu1 * tu1;
		cu2 = 1.0d / Math.sqrt(tu2 * tu2 + 1.0d);
		s = cu1 * cu2;
		baz = s * tu2;
		faz = baz * tu1;
		x = wgs2[1] - wgs1[1];

		sx = 0;
		cx = 0;
		c2a = 0;
		cy = 0;
		y = 0;
		sa = 0;
		cz = 0;
		e = 0;
		c = 0;
		d = 0;
		sy = 0;

		while (--iter > 0) {
			sx = Math.sin(x);
			cx = Math.cos(x);
			tu1 = cu2 * sx;
			tu2 = baz - su1 * cu2 * cx;
			sy = Math.sqrt(tu1 * tu1 + tu2 * tu2);
			cy = s * cx + faz;

			y = atan2(sy, cy);

			sa = s * sx / sy;
			c2a = 1.0d - sa * sa;
			cz = faz + faz;

			if (c2a > 0.0d)
				cz = cy - cz / c2a;

			e = cz * cz * 2 - 1.0d;
			c = ((4 - 3 * c2a) * ellip[1] + 4) * c2a * ellip[1] / 16;
			d = x;
			x = ((e * cy * c + cz) * sy * c + y) * sa;
			x = (1.0d - c) * x * ellip[1] + wgs2[1] - wgs1[1];

			if (Math.abs(d - x) < epsilon)
				break;
		}
		faz = atan2(tu1, tu2);
		// Adding π turns the direction at the second point into the back azimuth.
		baz = atan2(cu1 * sx, baz * cx - su1 * cu2) + Math.PI;
		x = Math.sqrt((1 / (r * r) - 1) * c2a + 1) + 1;
		x = (x - 2.0d) / x;
		c = 1.0d - x;
		xx = x * x;
		c = (xx / 4.0d + 1.0d) / c;
		d = (0.375D * xx - 1.0d) * x;
		x = e * cy;
		s = 1.0d - e - e;
		s = (((((sy * sy * 4) - 3) * s * cz * d / 6.0D - x) * d / 4.0D + cz) * sy * d + y) * c * ellip[0] * r;

		if (faz < 0.0)
			faz = faz + Math.PI * 2d;
		if (baz < 0.0)
			baz = baz + Math.PI * 2d;

		result[2] = s;
		result[0] = faz;
		result[1] = baz;

		return result;
	}

	/**
	 * Returns the given string unchanged.
	 * @param string The value
	 * @return the same string
	 */
	public static String formatString(String string){
		return string;
	}
	/**
	 * atan2 built on Math.atan; results for x &lt; 0 lie in (PI/2, 3*PI/2).
	 * @param y The y value
	 * @param x The x value
	 * @return atan2 of y,x;
	 */
	public static double atan2(double y, double x) {
		// Both zero has no defined angle, so 0 is returned.
		if (y == 0 && x == 0)
			return 0;
		if (x > 0)
			return Math.atan(y / x);
		if (x < 0) {
			if (y < 0)
				return Math.PI + Math.atan(y / x);
			return Math.PI - Math.atan(-y / x);
		}
		if (y < 0)
			return -Math.PI / 2;
		return Math.PI / 2;
	}

	/**
	 * Computes the power of a variable raised to a given power
	 * @param base Base of base raised to exponent power
	 * @param exponent Exponent to raise base to
	 * @return base power of exponent
	 */
	public static double pow(double base, int exponent) {
		if (exponent == 0) {
			return 1D;
		}
		double result = base;
		while (exponent > 1) {
			result *= base;
			exponent--;
		}

		return result;
	}

	/**
	 * Arc tangent, using Math.atan
	 * @param x Compute the arc tangent of x.
	 * @return arc tangent of x
	 */
	public static double atan(double x) {
		return Math.atan(x);
	}
	
	/**
	 * Calculates the heading from one coordinate to another. 
	 * (Angle from north).
	 * @param lat1 - Latitude 1 in degrees
	 * @param lon1 - Longitude 1 in degrees
	 * @param lat2 - Latitude 2 in degrees
	 * @param lon2 - Longitude 2 in degrees
	 * @return bearing in whole degrees, 0 to 359
	 */
	  public static int bearing(double lat1, double lon1, double lat2, double lon2) {
	    lat1 = Math.toRadians(lat1);
	    lat2 = Math.toRadians(lat2);
	    double dLon = Math.toRadians(lon2 - lon1);
	    double y = Math.sin(dLon) * Math.cos(lat2);
	    double x = Math.cos(lat1) * Math.sin(lat2) -
	               Math.sin(lat1) * Math.cos(lat2) *
	               Math.cos(dLon);
	    // Math.atan2 yields -π..π, so toBrng must shift negative angles into 0..359.
	    double radians = Math.atan2(y, x);
	    return toBrng(radians);
	  }
	  
	  /**
	   * Example: -π/2 is -90°, and (-90+360)%360 = 270. The cast drops the fraction, so 359.9°
	   * becomes 359.
	   */
	  public static int toBrng(double radians) {
	    return (int) ((Math.toDegrees(radians)+360d) % 360);
	  }
}
