package no.fenreza.lib.mapping.refsys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * WGS84 UTM zone (EPSG 32601..32660 north, 32701..32760 south) with WGS84 geographic as its source
 * system; one shared instance a zone and hemisphere. proj4j does the transverse Mercator arithmetic.
 */
public class UTMProjection extends ReferenceSystem implements Projection {
	private static final Map<Integer, UTMProjection> instances = new ConcurrentHashMap<>();

	// proj4j transforms keep working state, so the converting methods below are synchronized.
	private final CoordinateTransform toGeographic;
	private final CoordinateTransform toProjected;

	private UTMProjection(int zone, int hemisphere) {
		super((hemisphere == SOUTHERN ? 32700 : 32600) + zone,
				"WGS 84 / UTM zone " + zone + (hemisphere == SOUTHERN ? "S" : "N"),
				new CoordinateSystem(4400, "Cartesian 2D CS. Axes: easting, northing (E,N). Orientations: east, north.  UoM: m", CoordinateSystem.CARTESIAN, 2));
		setType(ReferenceSystem.PROJECTED);
		setSourceCRS(WGS84Geographic2D.getInstance());
		CRSFactory crsFactory = new CRSFactory();
		CoordinateReferenceSystem utm = crsFactory.createFromParameters(getEpsgCodeString(),
				"+proj=utm +zone=" + zone + (hemisphere == SOUTHERN ? " +south" : "") + " +datum=WGS84 +units=m +no_defs");
		CoordinateReferenceSystem lonlat = crsFactory.createFromParameters("EPSG:4326", "+proj=longlat +datum=WGS84 +no_defs");
		CoordinateTransformFactory transformFactory = new CoordinateTransformFactory();
		toGeographic = transformFactory.createTransform(utm, lonlat);
		toProjected = transformFactory.createTransform(lonlat, utm);
	}

	/**
	 * 326zz is zone zz north, 327zz zone zz south.
	 */
	public static UTMProjection getInstance(int epsgCode) {
		return getInstance(epsgCode % 100, epsgCode >= 32700 ? SOUTHERN : NORTHERN);
	}

	/**
	 * hemisphere is ReferenceSystem.NORTHERN or SOUTHERN.
	 */
	public static UTMProjection getInstance(int zone, int hemisphere) {
		return instances.computeIfAbsent(hemisphere * 100 + zone, key -> new UTMProjection(zone, hemisphere));
	}

	/**
	 * The standard zone of the point: six degrees of longitude a zone from 180W, south below the
	 * equator.
	 */
	public static UTMProjection getInstance(double latitude, double longitude) {
		int zone = Math.min((int) Math.floor((longitude + 180) / 6) + 1, 60);
		return getInstance(zone, latitude < 0 ? SOUTHERN : NORTHERN);
	}

	public synchronized ProjectedCoordinates convertToProjected(GeographicCoordinates geopunkt) {
		ProjCoordinate result = new ProjCoordinate();
		toProjected.transform(new ProjCoordinate(geopunkt.getLongitude(), geopunkt.getLatitude()), result);
		return new ProjectedCoordinates(result.x, result.y, this);
	}

	public synchronized GeographicCoordinates convertToGeographic(ProjectedCoordinates utm) {
		ProjCoordinate result = new ProjCoordinate();
		toGeographic.transform(new ProjCoordinate(utm.getEasting(), utm.getNorthing()), result);
		return new GeographicCoordinates(result.y, result.x, getSourceCRS());
	}
}
