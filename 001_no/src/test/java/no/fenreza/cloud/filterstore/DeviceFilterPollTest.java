/*
 * Tests the timeout poll of device filters end to end. Each test saves a device whose
 * configuration JSON holds filters built by filter(), either sends observations or writes timeouts
 * straight into the device, then waits for the RaiseCustomEventMsg the service sends on a timeout
 * or a return and reloads the device to check its filter state and pending timeouts. Waits go
 * through ServiceTestSupport's shared list of received envelopes, so every match is filtered by
 * device id and takes the envelope out of the list. reloadPolled rereads until the fired entry has
 * left the stored map, since the event can be seen before that change is readable.
 */
package no.fenreza.cloud.filterstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import no.fenreza.cloud.protocol.actions.RaiseCustomEventMsg;
import no.fenreza.cloud.protocol.filterstore.Entry;
import no.fenreza.cloud.protocol.filterstore.ObservationMessage;
import no.fenreza.findit.domain.SensorDeviceImpl;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The poller (DeviceFilterService, every device_filter.poll_interval seconds) with the alive and
 * heartbeat filters, in the running service (ServiceTestSupport): timeouts and returns raise the
 * configured actions on port.actions.
 */
public class DeviceFilterPollTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the service once per JVM and waits until it is active.
        ServiceTestSupport.service();
    }

    /** A filter's JSON entry: on, timing out after a second, raising event actions "offline" and "back". */
    private static String filter(String code, String extraDefault) {
        // extraDefault is spliced inside configurationDefaults, so it must begin with a comma or
        // be empty. The placeholder [device.name] becomes "tracker", the name saveDevice gives,
        // hence the awaited "offline tracker".
        return "\"" + code + "\":{\"enabled\":true,\"configurationDefaults\":{\"secondsBeforeTimeout\":\"1\"" + extraDefault + "},"
                + "\"actionHooks\":[\"onTimeout\",\"onReturn\"],\"actionConfiguration\":{"
                + "\"onTimeout\":[{\"type\":\"event\",\"config\":{\"subEvent\":\"offline [device.name]\"}}],"
                + "\"onReturn\":[{\"type\":\"event\",\"config\":{\"subEvent\":\"back\"}}]}}";
    }

    /** The device's event action with the sub event on port.actions; fails after 30 s. */
    private static RaiseCustomEventMsg awaitEvent(SensorDeviceImpl device, String subEvent) throws Exception {
        // The matched envelope is removed, so two awaits for the same sub event need two events.
        return ServiceTestSupport.await(RaiseCustomEventMsg.class, m -> device.getId().equals(m.objectId) && m.subEvent.equals(subEvent));
    }

    /** Sends the observation and waits until the service has handled it. */
    private static void observe(SensorDeviceImpl device, ObservationMessage o) throws Exception {
        ServiceTestSupport.send(o, null);
        // The rules-engine message for the device serves as proof the observation was handled; it
        // is consumed too.
        ObservationMessageTest.toRules(device.getCustomerId(), device.getUuid());
    }

    private static SensorDeviceImpl reload(SensorDeviceImpl device) throws Exception {
        return ServiceTestSupport.inTransaction(daos -> daos.getSensorDeviceDAO().findById(device.getId()));
    }

    /** The device once the poll that sent its action has committed: its fired entry is gone. */
    private static SensorDeviceImpl reloadPolled(SensorDeviceImpl device, String code) throws Exception {
        // Rereads every 200 ms for up to 5 s; the assertion then fails if the entry is still
        // there.
        long end = System.currentTimeMillis() + 5000;
        SensorDeviceImpl d = reload(device);
        while (d.getNextTimeoutPerFilter().containsKey(code) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            d = reload(device);
        }
        assertFalse(d.getNextTimeoutPerFilter().containsKey(code));
        return d;
    }

    @Test
    public void aSilentDeviceTimesOutOnceAndItsNextObservationRaisesTheReturnActions() throws Exception {
        SensorDeviceImpl device = ObservationMessageTest.saveDevice("{" + filter("alive", "") + "}", false, Collections.emptyMap());
        // With secondsBeforeTimeout 1, silence after this fix lets the next poll fire onTimeout.
        observe(device, ObservationMessageTest.fix(device.getUuid(), 60, 10));

        RaiseCustomEventMsg offline = awaitEvent(device, "offline tracker");
        assertEquals(device.getCustomerId(), offline.customerId);
        offline.validate();
        // Fired once: flagged as timed out, and nothing more is due for it.
        assertEquals("true", reloadPolled(device, "alive").getFilterState().get("alive_timeout"));

        // Any observation from the timed-out device raises onReturn and sets alive_timeout to
        // "false".
        observe(device, ObservationMessageTest.fix(device.getUuid(), 60, 11));
        awaitEvent(device, "back");
        assertEquals("false", reload(device).getFilterState().get("alive_timeout"));
    }

    @Test
    public void onlyAHeartbeatEndsAHeartbeatTimeout() throws Exception {
        SensorDeviceImpl device = ObservationMessageTest.saveDevice("{" + filter("hb", ",\"heartbeatEvent\":\"heartbeat\"") + "}", false, Collections.emptyMap());
        ObservationMessage heartbeat = ObservationMessageTest.fix(device.getUuid(), 60, 10);
        // An "event" entry whose value equals heartbeatEvent makes this observation a heartbeat.
        heartbeat.transientObservations.add(new Entry("event", "heartbeat"));
        observe(device, heartbeat);
        awaitEvent(device, "offline tracker");
        // The timeout must be recorded before the next observation, or that observation would be
        // tested against a live filter.
        reloadPolled(device, "hb");

        observe(device, ObservationMessageTest.fix(device.getUuid(), 60, 11));
        // Returns null when nothing for the device came within 1 s: an ordinary fix does not end a
        // heartbeat timeout.
        assertNull(ServiceTestSupport.awaitEnvelope(RaiseCustomEventMsg.class, m -> device.getId().equals(m.objectId), 1));

        // The reused heartbeat is stamped with the current time rather than its first send time.
        heartbeat.observationTime = new Date();
        observe(device, heartbeat);
        awaitEvent(device, "back");
    }

    @Test
    public void thePollFiresOnlyDueTimeoutsOfActiveDevicesAndKeepsTheEarliestOfTheRest() throws Exception {
        String json = "{" + filter("alive", "") + "," + filter("hb", "") + "}";
        // One hour ahead, so neither "hb" entry is due during the test.
        long later = System.currentTimeMillis() + 3600000;
        Map<String, String> timeouts = new HashMap<>();
        // "1" is 1 ms after the epoch, long past, so the alive timeout is due at the next poll.
        timeouts.put("alive", "1");
        timeouts.put("hb", String.valueOf(later));
        timeouts.put("hb@x", String.valueOf(later + 1));
        // Same timeouts on an inactive device, which the poll must leave untouched.
        SensorDeviceImpl inactive = saveTimeouts(ObservationMessageTest.saveDevice(json, false, Collections.emptyMap()), timeouts, false);
        SensorDeviceImpl device = saveTimeouts(ObservationMessageTest.saveDevice(json, false, Collections.emptyMap()), timeouts, true);

        awaitEvent(device, "offline tracker");
        SensorDeviceImpl d = reloadPolled(device, "alive");
        // After alive fires, "hb" and "hb@x" remain.
        assertEquals(2, d.getNextTimeoutPerFilter().size());
        // The earliest remaining timeout is kept: later, not later + 1.
        assertEquals(later, (long) d.getNextFilterTimeout());
        // The same poll passed over the inactive device.
        assertEquals(timeouts, reload(inactive).getNextTimeoutPerFilter());
    }

    private static SensorDeviceImpl saveTimeouts(SensorDeviceImpl device, Map<String, String> timeouts, boolean active) throws Exception {
        return ServiceTestSupport.inTransaction(daos -> {
            SensorDeviceImpl d = daos.getSensorDeviceDAO().findById(device.getId());
            d.setNextTimeoutPerFilter(new HashMap<>(timeouts));
            // Already past, so the next poll picks up both devices; the per-filter times decide
            // what fires.
            d.setNextFilterTimeout(1L);
            d.setActive(active);
            return daos.getSensorDeviceDAO().saveOrUpdate(d);
        });
    }
}
