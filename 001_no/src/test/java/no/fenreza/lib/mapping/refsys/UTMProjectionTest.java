package no.fenreza.lib.mapping.refsys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * UTM to WGS84 and back, in a northern and a southern zone, and the EPSG codes the factory takes.
 */
public class UTMProjectionTest {

	@Test
	public void roundTripInNorthernAndSouthernZone() {
		// Zone 33N by EPSG code, as CoordinateFactory.main converts it.
		CoordinateFactory north = new CoordinateFactory("EPSG:32633");
		ProjectedCoordinates utm = north.createProjectedCoordinates();
		utm.setEasting(244175.0);
		utm.setNorthing(6641033.0);
		GeographicCoordinates lonlat = utm.convertToGeographic();
		assertEquals(59.827630, lonlat.getLatitude(), 1e-6);
		assertEquals(10.434811, lonlat.getLongitude(), 1e-6);
		ProjectedCoordinates back = north.createProjectedCoordinates(lonlat);
		assertEquals(244175.0, back.getEasting(), 1e-3);
		assertEquals(6641033.0, back.getNorthing(), 1e-3);

		// Zone picked from the position, as LocationImpl does: Cape Town is in 34S (false northing).
		UTMProjection south = UTMProjection.getInstance(-33.92, 18.42);
		assertEquals("EPSG:32734", south.getEpsgCodeString());
		ProjectedCoordinates capeTown = south.convertToProjected(new GeographicCoordinates(-33.92, 18.42));
		assertEquals(261488.83, capeTown.getEasting(), 0.01);
		assertEquals(6243716.33, capeTown.getNorthing(), 0.01);
		GeographicCoordinates again = south.convertToGeographic(capeTown);
		assertEquals(-33.92, again.getLatitude(), 1e-9);
		assertEquals(18.42, again.getLongitude(), 1e-9);
	}

	@Test(expected = IllegalArgumentException.class)
	public void codeBetweenNorthernAndSouthernZonesIsRefused() {
		new CoordinateFactory(32661);
	}
}
