/*
 * Checks the position filters through the running service. Each test saves a device with
 * ObservationMessageTest.saveDevice, then saves whatever the filter needs (beacons, tags, an
 * indoor location or a placement) in transactions of their own. It then sends one or more
 * observations and reads the resulting position from the message the service passes on to the
 * rules engine for that device. The beacon and tag test also reads lastSeenBy and the tag's
 * embedded position back from the database.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import static no.fenreza.cloud.filterstore.ObservationMessageTest.fix;
import static no.fenreza.cloud.filterstore.ObservationMessageTest.saveDevice;
import static no.fenreza.cloud.filterstore.ObservationMessageTest.toRules;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import no.fenreza.cloud.filterstore.ServiceTestSupport;
import no.fenreza.cloud.protocol.Position;
import no.fenreza.cloud.protocol.filterstore.Entry;
import no.fenreza.cloud.protocol.filterstore.ObservationMessage;
import no.fenreza.findit.dao.DAOFactory;
import no.fenreza.findit.domain.BeaconImpl;
import no.fenreza.findit.domain.IndoorLocationImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.TagImpl;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The position filters of a device, each as its configuration's filter JSON turns it on, run on
 * observations sent to the running service (ServiceTestSupport); what they make of the position
 * is read from the message to the rules engine and from the database.
 */
public class PositionFiltersTest {

    @BeforeClass
    public static void start() throws Exception {
        // Brings up the shared service once before the tests.
        ServiceTestSupport.service();
    }

    private static ObservationMessage observation(SensorDeviceImpl device, String... keysAndValues) {
        // Builds a message timed now whose alternating keys and values go in as transient
        // observations.
        ObservationMessage o = new ObservationMessage();
        o.deviceId = device.getUuid();
        o.observationTime = new Date();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.transientObservations.add(new Entry(keysAndValues[i], keysAndValues[i + 1]));
        }
        return o;
    }

    private static Position send(SensorDeviceImpl device, ObservationMessage o) throws Exception {
        // Sends the message, then returns the sensor data of the rules-engine message that matches
        // the device's customer and uuid.
        ServiceTestSupport.send(o, null);
        return toRules(device.getCustomerId(), device.getUuid()).sensorData;
    }

    /** A valid position, saved. */
    private static PositionImpl savePosition(DAOFactory daos, double latitude, double longitude) {
        // Saves through the caller's DAOs, so it must run inside a transaction the caller has
        // already opened; the beacons and the placement take their positions from it.
        PositionImpl p = new PositionImpl(latitude, longitude);
        p.setValid(true);
        p.setTimeStamp(new Date());
        daos.getPositionDAO().saveOrUpdate(p);
        return p;
    }

    /** A beacon of the device's customer at 63.43, 10.39. */
    private static BeaconImpl saveBeacon(SensorDeviceImpl device, String beaconCode) throws Exception {
        // Runs in a transaction of its own and sets a signal strength modifier of 1.0; the
        // beacon's saved position is where the tests expect a device that hears it to be placed.
        return ServiceTestSupport.inTransaction(daos -> {
            BeaconImpl b = new BeaconImpl();
            b.setOwner(device.getOwner());
            b.setBeaconCode(beaconCode);
            b.setSignalStrengthModifier(1.0);
            b.setPosition(savePosition(daos, 63.43, 10.39));
            daos.getBeaconDAO().saveOrUpdate(b);
            return b;
        });
    }

    @Test
    public void anIndoorLocationOfTheCustomerIsResolvedFromItsId() throws Exception {
        SensorDeviceImpl device = saveDevice("{}", false, Collections.emptyMap());
        // A random UUID identifies the indoor location; the location.x key is suffixed with @ and
        // that id to carry the x coordinate inside it.
        String locationId = UUID.randomUUID().toString();
        IndoorLocationImpl location = ServiceTestSupport.inTransaction(daos -> {
            IndoorLocationImpl l = new IndoorLocationImpl(device.getOwner(), locationId);
            l.setName("Room 101");
            daos.getIndoorLocationDAO().saveOrUpdate(l);
            return l;
        });

        Position p = send(device, observation(device, "location.id", locationId, "location.x@" + locationId, "2.5"));

        // The message should carry the location's database id rather than the id string that was
        // sent, together with x 2.5 and the name Room 101 as the textual position.
        assertEquals(location.getId(), p.location.locationId);
        assertEquals(2.5, p.location.x, 0);
        assertEquals("Room 101", p.textual);
    }

    @Test
    public void aKnownBeaconGivesThePositionAndAKnownTagGetsItToo() throws Exception {
        SensorDeviceImpl device = saveDevice("{}", false, Collections.emptyMap());
        // nanoTime suffixes keep the beacon and tag codes apart from those saved by earlier runs
        // in the same database.
        String beaconCode = "B" + System.nanoTime();
        String tagCode = "T" + System.nanoTime();
        BeaconImpl beacon = saveBeacon(device, beaconCode);
        TagImpl tag = ServiceTestSupport.inTransaction(daos -> {
            TagImpl t = new TagImpl();
            t.setOwner(device.getOwner());
            t.setTagCode(tagCode);
            daos.getTagDAO().saveOrUpdate(t);
            return t;
        });

        // An RSSI of -60 for the beacon code places the device; the tag.type entry, with value
        // tag, names the tag the device saw.
        Position p = send(device, observation(device, "tag.rssi@" + beaconCode, "-60", "tag.type@" + tagCode, "tag"));

        // The device's latitude becomes the beacon's 63.43, and the beacon code is reported in
        // extraProps under beacon.
        assertEquals(63.43, p.latitude, 0);
        assertEquals(beaconCode, p.extraProps.get("beacon"));
        // The tag gets a rules-engine message of its own, keyed by its tag code, carrying the same
        // position.
        assertEquals(63.43, toRules(device.getCustomerId(), tagCode).sensorData.latitude, 0);
        ServiceTestSupport.inTransaction(daos -> {
            // Both the beacon and the tag should record this device as lastSeenBy, and the tag's
            // embedded latitude should be the beacon's.
            assertEquals(device.getId(), daos.getBeaconDAO().findById(beacon.getId()).getLastSeenBy().getId());
            TagImpl t = daos.getTagDAO().findById(tag.getId());
            assertEquals(device.getId(), t.getLastSeenBy().getId());
            assertEquals(63.43, t.getEmbeddedLatitude(), 0);
            return null;
        });
    }

    @Test
    public void aFixedPositionOrThePlacementReplacesTheReportedOne() throws Exception {
        // The test expects the fix entry's configuration defaults to give latitude 60.39 from pos
        // and floor 2; the plac entry uses the placement stored on the device.
        SensorDeviceImpl fixed = saveDevice("{\"fix\":{\"enabled\":true,\"configurationDefaults\":{\"pos\":\"60.39%5.32\",\"floor\":\"2\"}}}",
                false, Collections.emptyMap());
        SensorDeviceImpl placed = saveDevice("{\"plac\":{\"enabled\":true}}", false, Collections.emptyMap());
        // The placement at 58.97, 5.73 is saved before any message is sent, so it is already there
        // when the filter runs.
        ServiceTestSupport.inTransaction(daos -> {
            daos.getSensorDeviceDAO().findById(placed.getId()).setPlacement(savePosition(daos, 58.97, 5.73));
            return null;
        });

        // Both devices report 59.91, 10.75, which must be replaced: by 60.39 on floor 2 for fixed,
        // and by 58.97 for placed.
        Position p = send(fixed, fix(fixed.getUuid(), 59.91, 10.75));
        assertEquals(60.39, p.latitude, 0);
        assertEquals(2L, (long) p.floor);
        assertEquals(58.97, send(placed, fix(placed.getUuid(), 59.91, 10.75)).latitude, 0);
    }

    @Test
    public void aGpsFixSoonAfterABeaconIsTrustedOnlyWhenAccurateEnough() throws Exception {
        SensorDeviceImpl device = saveDevice("{}", false, Collections.emptyMap());
        String beaconCode = "B" + System.nanoTime();
        saveBeacon(device, beaconCode);
        // Hearing the beacon first gives a valid position; the GPS fixes that follow arrive soon
        // after it.
        assertTrue(send(device, observation(device, "tag.rssi@" + beaconCode, "-60")).valid);

        ObservationMessage rough = fix(device.getUuid(), 59.91, 10.75);
        // An accuracy of 25 is worse than the 10.0 limit shown in the trusted reason below, so
        // this fix should come out invalid.
        rough.transientObservations.add(new Entry("accuracy", "25"));
        assertFalse(send(device, rough).valid);
        ObservationMessage accurate = fix(device.getUuid(), 59.91, 10.75);
        accurate.transientObservations.add(new Entry("accuracy", "5"));
        Position p = send(device, accurate);
        assertTrue(p.valid);
        // The reason records the comparison that passed: accuracy 5.0 against the limit of 10.0.
        assertEquals("YES - accuracy (5.0<=10.0)", p.extraProps.get("gpsTrusted"));
    }

    @Test
    public void aFilterTurnedOffByItsConfigurationLeavesThePositionAlone() throws Exception {
        SensorDeviceImpl device = saveDevice("{\"beac\":{\"enabled\":false}}", false, Collections.emptyMap());
        String beaconCode = "B" + System.nanoTime();
        saveBeacon(device, beaconCode);
        ObservationMessage o = fix(device.getUuid(), 59.91, 10.75);
        // This one message carries both a GPS fix and a beacon reading, so with beac turned off
        // the fix at 59.91 must survive and no beacon key may appear.
        o.transientObservations.add(new Entry("tag.rssi@" + beaconCode, "-60"));
        Position p = send(device, o);
        assertEquals(59.91, p.latitude, 0);
        assertFalse(p.extraProps.containsKey("beacon"));
    }
}
