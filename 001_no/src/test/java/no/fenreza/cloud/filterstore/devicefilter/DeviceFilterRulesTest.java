/*
 * Runs the event, accumulated-property and disc rules of DeviceFilter in memory, with no database
 * or running service. Each test builds an unsaved device whose configuration carries the filter
 * JSON. It then feeds the device key/value messages through observe and checks the potential
 * observations that come back or the state left on the device object. The XML device library is
 * loaded once in loadLibrary before any test builds a device.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.common.FenrezaCommonLoader;
import no.fenreza.findit.domain.CustomerAddressLookupSetting;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.util.Pair;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the event, accumulated properties and discard filters, run through
 * DeviceFilter.applyAllFilters as UpdateSensorPositionCmd runs them, on a device whose filter
 * configuration JSON turns them on, with the shipped device library.
 */
public class DeviceFilterRulesTest {

    @BeforeClass
    public static void loadLibrary() throws Exception {
        // Names the four XML resources first and then reloads, so the library is read from these
        // files before the first device is built.
        FenrezaCommonLoader.configure("DeviceCommands.xml", "DeviceLibrary.xml", "DeviceProperties.xml", "UnitDefinitions.xml");
        FenrezaCommonLoader.reload();
    }

    /**
     * Builds an unsaved device of customer 1, with every customer flag false and address lookup
     * disabled, whose only configuration is the given filter JSON; with "{}" the disc filter stays
     * off, as the last test checks.
     */
    private static SensorDeviceImpl device(String filterJson) {
        SensorDeviceImpl device = new SensorDeviceImpl(1L, new CustomerImpl(1L, false, false, false, false, CustomerAddressLookupSetting.DISABLED, null));
        device.setSensorDeviceType("GenericTracker");
        SensorDeviceConfigurationImpl config = new SensorDeviceConfigurationImpl();
        config.setFilterConfigurationJSON(filterJson);
        device.setSensorDeviceConfiguration(config);
        return device;
    }

    /** The observations that leave the pipeline for one message of the device. */
    private static List<PotentialObservation> observe(SensorDeviceImpl device, String... keyValues) throws Exception {
        // Pairs the varargs in order as key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException when it reads the missing value.
        List<Pair<String, String>> values = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.add(new Pair<>(keyValues[i], keyValues[i + 1]));
        }
        // Each call starts from a fresh PositionImpl and an empty list, so successive messages
        // share state only through the device object, which the accumulated-properties test relies
        // on.
        return DeviceFilter.applyAllFilters(device, new PositionImpl(), new ArrayList<>(), values).potentialObservations;
    }

    @Test
    public void theEventNamesThePositionAndTheReportedEvents() throws Exception {
        // The expected event joins several words with spaces: observation, position for the A fix,
        // the gps.event value, that value plus "_" plus gps.button (buttonPressed_2), and the
        // event.code E7.
        PositionImpl p = observe(device("{}"), "latitude", "59.91", "longitude", "10.74", "gps.position", "A",
                "gps.event", "buttonPressed", "gps.button", "2", "event.code", "E7").get(0).getObservation();
        assertEquals("observation position buttonPressed buttonPressed_2 E7", p.getEvent());

        // A message with no position or event keys leaves just the word observation.
        assertEquals("observation", observe(device("{}"), "battery", "50").get(0).getObservation().getEvent());
    }

    @Test
    public void aTagValueThatIsNoNumberSkipsTheTagButKeepsTheObservation() throws Exception {
        // The value n/a cannot be parsed as a number, yet the single observation must still come
        // back and stay valid.
        List<PotentialObservation> observed = observe(device("{}"), "latitude", "59.91", "longitude", "10.74",
                "gps.position", "A", "tag.rssi@AB12", "n/a");
        assertEquals(1, observed.size());
        assertTrue(observed.get(0).getObservation().getValid());
    }

    @Test
    public void accumulatedPropertiesKeepTheLatestDeviceValuesButNotTheSkippedOnes() throws Exception {
        SensorDeviceImpl device = device("{}");
        // The first message sets battery 80 and temperature 21; the second changes only battery,
        // so afterwards battery reads 70 while temperature keeps 21 from the first message.
        observe(device, "battery", "80", "temperature", "21", "sensor.imei", "35", "gps.event", "stop");
        observe(device, "battery", "70");

        Map<String, String> accumulated = device.getAccumulatedProperties();
        assertEquals("70", accumulated.get("battery"));
        assertEquals("21", accumulated.get("temperature"));
        // sensor.imei and gps.event were sent in the first message, but neither may appear among
        // the accumulated properties.
        assertFalse(accumulated.containsKey("sensor.imei") || accumulated.containsKey("gps.event"));
    }

    @Test
    public void theDiscardFilterDropsOrHidesMatchingObservationsOnlyWhenTheConfigurationTurnsItOn() throws Exception {
        // Both patterns sit in configurationDefaults: discard matches gps.event=heartbeat and
        // ignore matches gps.event=stop.
        String patterns = "\"configurationDefaults\":{\"discard\":\"*gps.event=heartbeat\",\"ignore\":\"*gps.event=stop\"}";
        SensorDeviceImpl on = device("{\"disc\":{" + patterns + "}}");

        // A heartbeat yields no observation at all.
        assertTrue(observe(on, "gps.event", "heartbeat").isEmpty());
        // A discarded observation still counts as the device being seen.
        assertNotNull(on.getLastSeen());

        // A stop is still returned, but it is marked twice so the rules engine skips it: on the
        // wrapper, and by the _ignoreRules permanent property set to true.
        PotentialObservation hidden = observe(on, "gps.event", "stop").get(0);
        assertTrue(hidden.isDoNotPassOnToRuleEngine());
        assertEquals("true", hidden.getObservation().getPermanentProperties().get("_ignoreRules"));

        // Without a disc entry, or with one whose enabled is false, the same heartbeat passes
        // through as one observation.
        assertEquals(1, observe(device("{}"), "gps.event", "heartbeat").size());
        assertEquals(1, observe(device("{\"disc\":{\"enabled\":false," + patterns + "}}"), "gps.event", "heartbeat").size());
    }
}
