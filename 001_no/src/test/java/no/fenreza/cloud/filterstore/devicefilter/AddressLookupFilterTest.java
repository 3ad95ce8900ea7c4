/*
 * Builds a GenericTracker device for a customer with a given address lookup setting. A potential
 * observation with latitude, longitude and a gps.position value is fed through BasicPositionFilter
 * and then AddressLookupFilter, and the resulting position's validity and address are checked. A
 * further test calls the OSM lookup of AddressLookupServiceImpl twice with nearby positions and
 * reads the Prometheus cache hit counter to show that the second answer came from the cache.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import io.prometheus.client.CollectorRegistry;

import no.fenreza.findit.common.FenrezaCommonLoader;
import no.fenreza.findit.domain.CustomerAddressLookupSetting;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.services.AddressLookupServiceImpl;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.util.Pair;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Observations with a position, run through the position and address filters with the shipped
 * device library, findit.properties and cache.ccf, against the address stand-in that
 * bin/start-address-stub.sh starts on port 8089.
 */
public class AddressLookupFilterTest {

    @BeforeClass
    public static void loadLibrary() throws Exception {
        // The names that Configuration.configureCommon uses by default.
        FenrezaCommonLoader.configure("DeviceCommands.xml", "DeviceLibrary.xml", "DeviceProperties.xml", "UnitDefinitions.xml");
        FenrezaCommonLoader.reload();
    }

    private PositionImpl observe(CustomerAddressLookupSetting lookup) throws Exception {
        // The device and customer exist only in memory, each with id 1; only the address lookup
        // setting differs between tests.
        SensorDeviceImpl device = new SensorDeviceImpl(1L, new CustomerImpl(1L, false, false, false, false, lookup, null));
        device.setSensorDeviceType("GenericTracker");
        List<Pair<String, String>> values = new ArrayList<>();
        values.add(new Pair<>("latitude", "59.9127"));
        values.add(new Pair<>("longitude", "10.7461"));
        values.add(new Pair<>("gps.position", "A"));
        PotentialObservation po = new PotentialObservation(new PositionImpl(), values, new ArrayList<>());
        // In pipeline order, each filter set up as DeviceFilter.applyAllFilters does.
        for (DeviceFilter f : List.of(new BasicPositionFilter(), new AddressLookupFilter())) {
            f.setDevice(device);
            po = f.apply(po, device).get(0);
        }
        return po.getObservation();
    }

    @Test
    public void anObservationWithAPositionGetsTheStandInsAddress() throws Exception {
        PositionImpl p = observe(CustomerAddressLookupSetting.OSM);
        // "A" is a valid fix only through the library's gps.position list.
        assertTrue(p.getValid());
        assertEquals("Karl Johans gate 1, 0154 Oslo", p.getAddress());
        // The provider that answered is recorded as a transient property on the position.
        assertEquals("fenreza", p.getTransientProperties().get("addressSource"));
    }

    @Test
    public void aCustomerWithLookupDisabledGetsNoAddress() throws Exception {
        assertNull(observe(CustomerAddressLookupSetting.DISABLED).getAddress());
    }

    @Test
    public void osmAnswersAreCachedByRoundedPosition() throws Exception {
        AddressLookupServiceImpl lookup = (AddressLookupServiceImpl) ServiceFactory.createAddressLookupService();
        PositionImpl first = new PositionImpl(60.3975, 5.3245);
        assertTrue(lookup.lookupAddressFromOSMProvider(first));
        assertEquals("Bryggen 1, Bergenhus, Bergen, 5003, no", first.getAddress());

        double hits = osmCacheHits();
        // These values differ from the first position only from the fifth decimal on, so any
        // rounding to four or fewer decimals gives the same cache key.
        PositionImpl sameKey = new PositionImpl(60.39751, 5.32451);
        assertTrue(lookup.lookupAddressFromOSMProvider(sameKey));
        assertEquals(first.getAddress(), sameKey.getAddress());
        // Exactly one more cache hit shows that the second answer came from the cache.
        assertEquals(hits + 1, osmCacheHits(), 0);
    }

    private static double osmCacheHits() {
        // The hit counter is read from the default registry with label provider=osm. It is null
        // before any hit has been counted, and that is read as 0.
        Double v = CollectorRegistry.defaultRegistry.getSampleValue("tellucloud_address_cache_hits_total",
                new String[] {"provider"}, new String[] {"osm"});
        return v == null ? 0 : v;
    }
}
