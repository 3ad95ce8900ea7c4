package no.fenreza.findit.util;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.PositionProvider;

/**
 * Static helpers that give distances in meters on the WGS84 ellipsoid. Every overload ends in the
 * double-based distanceBetween.
 */
public class TrackingUtilities{

  public TrackingUtilities(){
  }

  /**
   * Calculates distance in m between two Positions using
   * distanceBetween(double posA_lat, double posA_lon, double posB_lat, double posB_lon)
   * @param PositionA Position A
   * @param PositionB Position B
   * @return distance between two positions in meters.
   */
  public static double getDistance(Position PositionA, Position PositionB){
	  // Both positions and their coordinates must be non-null. Unlike the provider overload, there
	  // is no -1 fallback here.
	  return distanceBetween(PositionA.getLatitude().doubleValue(),PositionA.getLongitude().doubleValue(),
			  PositionB.getLatitude().doubleValue(),PositionB.getLongitude().doubleValue());
  }


  /**
   * Calculates distance in m between two assets using
   * distanceBetween(double posA_lat, double posA_lon, double posB_lat, double posB_lon)
   * @param assetA Asset A
   * @param assetB Asset B
   * @return distance between two assets in meters, or -1 if either asset is null.
   */
  public static double distanceBetween(Asset assetA, Asset assetB){
	  // -1 marks a missing asset. A present asset must still have a position with coordinates, or
	  // the chained calls throw.
	  if (assetA == null || assetB == null){
		  return -1;
	  }else{
		  return distanceBetween(assetA.getPosition().getLatitude().doubleValue(),assetA.getPosition().getLongitude().doubleValue(),
				  assetB.getPosition().getLatitude().doubleValue(),assetB.getPosition().getLongitude().doubleValue());
	  }
  }

  /**
   * Calculates distance in m between two PositionProviders using
   * distanceBetween(double posA_lat, double posA_lon, double posB_lat, double posB_lon)
   * @param providerA PositionProvider A
   * @param providerB PositionProvider B
   * @return distance between two positions in meters, or -1 if a provider or its position is null.
   */
  public static double distanceBetween(PositionProvider providerA, PositionProvider providerB){
	  // -1 marks a missing provider or position, so callers have to test for it before using the
	  // value as a distance.
	  if (providerA == null || providerB == null){
		  return -1;
	  }else{
		  Position posA = providerA.getPosition();
		  Position posB = providerB.getPosition();
		  if (posA == null || posB == null){
			  return -1;
		  }else{
			  return getDistance(posA,posB);
		  }
	  }
  }

  /**
   * Calculates distance in m between two points using geo_ellipsoid methods
   * @param posA_lat Position A latitude
   * @param posA_lon Position A longitude
   * @param posB_lat Position B latitude
   * @param posB_lon Position B longitude
   * @return distance between two positions in meters.
   */
  public static double distanceBetween(double posA_lat, double posA_lon, double posB_lat, double posB_lon){
	  // The arrays use the layout that ellipsoidal_great_circle expects: index 0 is latitude,
	  // index 1 is longitude, both in radians.
	  double[] wgs1 = new double[2];
	  double[] wgs2 = new double[2];
	  double[] ellip = new double[2];
	  
	  wgs1[0] = Math.toRadians(posA_lat);
	  wgs1[1] = Math.toRadians(posA_lon);
	  wgs2[0] = Math.toRadians(posB_lat);
	  wgs2[1] = Math.toRadians(posB_lon);
	  // World Geodetic System Ellipsoid 1984 (WGS84)
	  ellip[0] = 6378137;  // a (m)
	  // a and f together fix the ellipsoid, so change them only as a pair. The result is in the
	  // unit of a, which here is meters.
	  ellip[1] = 0.0033528106647474805; //f
	  double[] result = ellipsoidal_great_circle(wgs1, wgs2, ellip);
	  // Index 2 of the result is the distance. The two azimuths are dropped.
	  return result[2];
  }

  /**
   * Calculates distance in m between two points using geo_ellipsoid methods
   * @param fromLatitude Position A latitude
   * @param fromLongitude Position A longitude
   * @param toLatitude Position B latitude
   * @param toLongitude Position B longitude
   * @return distance between two positions in meters as double.
   */
  public static double distanceBetween(float fromLatitude, float fromLongitude, float toLatitude, float toLongitude){
	  // Float holds about 7 significant digits. Near 59 degrees latitude one float step is about
	  // 3.8e-6 degrees, roughly 0.4 m, so sub-meter detail is lost before the widening.
	  return distanceBetween((double)fromLatitude,(double)fromLongitude,(double)toLatitude,(double)toLongitude);
  }


  /**
   * Calculates distance in m between two points using geo_ellipsoid methods
   * @param fromLatitude Position A latitude
   * @param fromLongitude Position A longitude
   * @param toLatitude Position B latitude
   * @param toLongitude Position B longitude
   * @return distance between two positions in meters as double, or 0 if any argument is empty.
   */
  public static double distanceBetween(String fromLatitude, String fromLongitude, String toLatitude, String toLongitude){
	  // An empty argument gives 0, not -1. A null argument throws from length(), and text that is
	  // not a number throws NumberFormatException from Float.valueOf.
	  if (fromLatitude.length() > 0 && fromLongitude.length() > 0 && toLatitude.length() > 0 && toLongitude.length() > 0){
		  return distanceBetween(Float.valueOf(fromLatitude).floatValue(),
				  Float.valueOf(fromLongitude).floatValue(),
				  Float.valueOf(toLatitude).floatValue(),
				  Float.valueOf(toLongitude).floatValue());
	  }else{
		  return 0;
	  }
  }

  /**
   * Calculates initial azimuth (return[0]) and finality azimuth (return[1]) in radians,
   * and distance (return[2]) for a geodetic great circle through two points (wgs1 , wgs2)
   * on an ellipsoid (a,f).
   * 
   * wgs1 and wgs2 are arrays of length 2 having latitude[0] and longitude[1] in radians. 
   * f is the flattening of the ellipsoid with a as the semi-major axis.
   * The distance is in the same unit as a.
   * 
   * @param wgs1 first position
   * @param wgs2 second position
   * @param ellip ellipsoid parametrisation where index [0] is a and index[1] is f
   * @return return[0] is initial azimuth, return[1] is finality azimuth and return[2] is the distance between wgs1 and wgs2
   */
  private static double[] ellipsoidal_great_circle(double[] wgs1, double[] wgs2, double[] ellip){
    // Iterative inverse solution for the ellipsoid. Inputs are latitude and longitude in radians.
    // Output is the initial azimuth, the finality azimuth and the distance.
    double finality_azimuth = 0, initial_azimuth = 0, distance = 0;
    // In radians. It is used both for the coincident-point test and as the convergence limit on x.
    double epsilon = 0.00000000000005;
    double tu1, tu2, cu1, cu2, su1, s, b;
    double faz, sx = 0, sy = 0, cx = 0, cy = 0, y = 0;
    double sa, c2a = 0, cx2 = 0, x, e = 0, c, d;
    // The decrement comes before the check, so the loop runs at most 39 passes. If x has not
    // converged by then, the last values are used without any error.
    int iter = 40;
    
    double a = ellip[0];
    double f = ellip[1];
    double r = 1 - f;

    double[] result = new double[3];

    // If the two points are the same, azimuths and distance are zero
    if (Math.abs(wgs1[0] - wgs2[0]) < epsilon && Math.abs(wgs1[1] - wgs2[1]) < epsilon){
    	result[0] = 0;
    	result[1] = 0;
    	result[2] = 0;
    	return result;
    }

    // This is the tangent of the reduced latitude, (1 - f) * tan(lat). At exactly ±90 degrees cos
    // is near 0 and the value blows up.
    tu1 = r * Math.sin(wgs1[0]) / Math.cos(wgs1[0]);
    tu2 = r * Math.sin(wgs2[0]) / Math.cos(wgs2[0]);
      
    cu1 = 1 / Math.sqrt((tu1 * tu1) + 1);
    su1 = cu1 * tu1;
    cu2 = 1 / Math.sqrt((tu2 * tu2) + 1);
    s = cu1 * cu2;
    b = s * tu2;
    faz = b * tu1;

    // x starts as the plain longitude difference and is never normalised to [-π, π].
    x = wgs2[1] - wgs1[1];
      
    // Iterate
    while (true){
    	iter = iter - 1;
    	if (iter <= 0){
    		break;
    	}

    	sx = Math.sin(x);
    	cx = Math.cos(x);
    	tu1 = cu2 * sx;
    	tu2 = b - su1 * cu2 * cx;
    	sy = Math.sqrt((tu1 * tu1) + (tu2 * tu2));
    	cy = s * cx + faz;
    	y = atan2(sy, cy);
    	sa = s * sx / sy;
    	c2a = 1 - sa * sa;
    	cx2 = faz + faz;
    	// c2a is 0 for lines along the equator. The division is skipped there.
    	if (c2a > 0){
    		cx2 = cy - cx2 / c2a;
    	}
    	e = cx2 * cx2 * 2 - 1;
    	c = ((4 - 3 * c2a) * f + 4) * c2a * f / 16;
    	d = x;
    	x = ((e * cy * c + cx2) * sy * c + y) * sa;
    	x = (1 - c) * x * f + wgs2[1] - wgs1[1];
          
    	// Convergence is judged on the change in x between two passes.
    	if (Math.abs(d - x) < epsilon){
    		break;
    	}
    } 

    // Result
    faz = atan2(tu1, tu2);
    b = atan2(cu1 * sx, b * cx - su1 * cu2) + Math.PI;
    x = Math.sqrt((1/(r*r) - 1) * c2a + 1) + 1;
    x = (x - 2) / x;
    c = 1 - x;
    c = (x * x / 4 + 1) / c;
    d = (0.375 * (x * x) - 1) * x;
    x = e * cy;
    s = 1 - e - e;
    s = (((sy * sy * 4 - 3) * s * cx2 * d / 6 - x) * d / 4 + cx2) * sy * d + y;
    // a * r is the semi-minor axis, so the distance comes out in the unit of a.
    distance = s * c * a * r;
    // The local atan2 returns values in (-π/2, 3π/2]. Adding 2π to a negative faz places it in [0,
    // 2π).
    if (faz < 0){
    	faz = faz + 2 * Math.PI;
    }
    if (b < 0){
    	b = b + 2 * Math.PI;
    }
    
    initial_azimuth = faz;
    finality_azimuth = b;

    result[2] = distance;
    result[0] = initial_azimuth;
    result[1] = finality_azimuth;

    return result;
  }

  /**
   * Returns the given string unchanged.
   * @param string The string
   * @return the same string
   */
  public static String formatString(String string){
  	return string;
  }

  /**
   * Differs from Math.atan2. The range is (-π/2, 3π/2] instead of (-π, π], and (0, 0) returns 0.0.
   */
  public static double atan2(double y, double x){
    if (y == 0 && x == 0){
  		return 0.0;
  	}
    else if (x > 0){
  		return Math.atan(y / x);
  	}
    else if (x < 0){
      if (y < 0){
  			return Math.PI + Math.atan(y / x);
      }
      else{
  			return Math.PI - Math.atan(-y / x);
      }
    }
    else if (y < 0){
  		return -Math.PI / 2;
    }else{
  		return Math.PI / 2;
  	}
  }
}
