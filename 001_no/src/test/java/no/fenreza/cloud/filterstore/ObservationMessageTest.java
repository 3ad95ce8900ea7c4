/*
 * Tests how the running service handles filterstore ObservationMessages. saveDevice stores, in one
 * transaction, a fresh service provider, customer, device configuration and active GenericTracker
 * device; fix builds a valid GPS observation; and toRules waits for the resulting rules-engine
 * message, which DeviceFilterPollTest also uses as its sign that an observation was handled. One
 * test follows a push device's fix into device and asset positions, events on the ports and the
 * asset's history; the other checks that messages with no device id or an unknown one are dropped
 * and the next message is still handled. Every wait is keyed by the new customer or device, so
 * envelopes for other devices are ignored.
 */
package no.fenreza.cloud.filterstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import no.fenreza.cloud.api.event.EventMessage;
import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.protocol.filterstore.Entry;
import no.fenreza.cloud.protocol.filterstore.ObservationMessage;
import no.fenreza.findit.domain.AssetDeviceLinkImpl;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.ServiceProviderImpl;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.services.cassandra.HistoryDatabaseService;
import no.fenreza.security.jpa.BaseAccount;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * filterstore.ObservationMessage through the running service (ServiceTestSupport), on customers,
 * devices and assets saved through the project's DAOs.
 */
public class ObservationMessageTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the service once per JVM and waits until it is active.
        ServiceTestSupport.service();
    }

    /**
     * A customer of its own service provider with one active GenericTracker device, whose
     * configuration carries the filter JSON; primaryProperties may be empty.
     */
    public static SensorDeviceImpl saveDevice(String filterJson, boolean pushDevice, Map<String, String> primaryProperties) throws Exception {
        return ServiceTestSupport.inTransaction(daos -> {
            // A new provider and customer on each call give each device its own customer id, which
            // the awaits match on.
            ServiceProviderImpl sp = new ServiceProviderImpl();
            sp.setBaseAccount(account("sp"));
            daos.getServiceProviderDAO().saveOrUpdate(sp);
            CustomerImpl customer = new CustomerImpl();
            customer.setBaseAccount(account("customer"));
            customer.setServiceProvider(sp);
            daos.getCustomerDAO().saveOrUpdate(customer);
            SensorDeviceConfigurationImpl config = new SensorDeviceConfigurationImpl();
            config.setFilterConfigurationJSON(filterJson);
            // Decides whether events also go to port.broadcast, as the tests below check.
            config.setPushDevice(pushDevice);
            daos.getSensorDeviceConfigurationDAO().saveOrUpdate(config);
            // Named "tracker" with a random UUID, which observations use as their deviceId.
            SensorDeviceImpl device = (SensorDeviceImpl) DomainFactory.createSensorDevice("tracker", "", UUID.randomUUID().toString(), "GenericTracker", customer, null);
            device.setServiceProvider(sp);
            device.setSensorDeviceConfiguration(config);
            device.setActive(true);
            // E.g. {"imei": "35..."}, by which the service can also find the device.
            device.setPrimaryProperties(primaryProperties);
            daos.getSensorDeviceDAO().saveOrUpdate(device);
            return device;
        });
    }

    /**
     * The random suffix gives every saved account a distinct name.
     */
    private static BaseAccount account(String prefix) {
        BaseAccount account = new BaseAccount();
        account.setName(prefix + "-" + UUID.randomUUID());
        return account;
    }

    /** An observation of a valid GPS fix, with its position as transient values. */
    public static ObservationMessage fix(String deviceId, double latitude, double longitude) {
        ObservationMessage o = new ObservationMessage();
        o.deviceId = deviceId;
        // Stamped with the current time, the time the filters and history work from.
        o.observationTime = new Date();
        o.transientObservations.add(new Entry("latitude", String.valueOf(latitude)));
        o.transientObservations.add(new Entry("longitude", String.valueOf(longitude)));
        o.transientObservations.add(new Entry("gps.position", "valid"));
        return o;
    }

    /** The rules-engine message for the customer, naming the object; fails after 30 s. */
    public static no.fenreza.cloud.protocol.droolsfive.ObservationMessage toRules(Long customerId, String objectId) throws Exception {
        // Matches on the customer id and on the object among objectIds; the match is taken from
        // the received list.
        return ServiceTestSupport.await(no.fenreza.cloud.protocol.droolsfive.ObservationMessage.class,
                m -> m.customerId.equals(customerId) && m.objectIds.contains(objectId));
    }

    @Test
    public void aPushDevicesObservationIsStoredPublishedAndPassedToTheRulesEngine() throws Exception {
        SensorDeviceImpl device = saveDevice("{}", true, Collections.emptyMap());
        AssetImpl asset = ServiceTestSupport.inTransaction(daos -> {
            // Owned by the device's customer, so its events carry the same customer id.
            AssetImpl a = (AssetImpl) DomainFactory.createAsset("pallet", "", device.getOwner(), null);
            // Tracked, so its observations are written to history, as checked at the end.
            a.setTracked(true);
            daos.getAssetDAO().saveOrUpdate(a);
            AssetDeviceLinkImpl link = new AssetDeviceLinkImpl();
            link.setAsset(a);
            link.setDevice(device);
            link.setCustomer(device.getOwner());
            link.setDateCreated(new Date());
            daos.getAssetDeviceLinkDAO().saveOrUpdate(link);
            return a;
        });

        // One second early, so the history query below surely covers the observation's time.
        Date before = new Date(System.currentTimeMillis() - 1000);
        ServiceTestSupport.send(fix(device.getUuid(), 59.91, 10.75), null);

        // The latitude reaches the rules engine unchanged.
        assertEquals(59.91, toRules(device.getCustomerId(), device.getUuid()).sensorData.latitude, 0);
        // One device event on port.subscription and one on port.broadcast (a push device), and
        // the same two for the asset the device positions.
        for (String type : new String[] {"device", "device", "asset", "asset"}) {
            // Each await takes one matching event out of the list, so the loop needs two device
            // events and two asset events, in any order.
            ServiceTestSupport.await(EventMessage.class, e -> e.object.type.equals(type) && e.customer.id.equals(device.getCustomerId()));
        }
        ServiceTestSupport.inTransaction(daos -> {
            SensorDeviceImpl d = daos.getSensorDeviceDAO().findById(device.getId());
            assertEquals(59.91, d.getMyPosition().getLatitude(), 0);
            assertEquals(59.91, d.getEmbeddedLatitude(), 0);
            // One valid fix so far, so the counter is 1.
            assertEquals(1L, (long) d.getValidCounter());
            AssetImpl a = daos.getAssetDAO().findById(asset.getId());
            assertEquals(59.91, a.getEmbeddedLatitude(), 0);
            // The asset's position comes from this device.
            assertEquals(device.getId(), a.getPositionedBy().getId());
            return null;
        });
        // The asset is tracked, so the observation goes to its history.
        HistoryDatabaseService history = ServiceFactory.createHistoryDatabaseService();
        // Polls for up to 10 s until history holds an observation for the asset in the window.
        ServiceTestSupport.waitFor(() -> !((List<?>) history.getAssetObservations(Collections.singletonList(asset.getId()),
                before, new Date(), new HashMap<>()).get("list")).isEmpty(), 10);
    }

    @Test
    public void messagesWithoutADeviceIdOrForAnUnknownDeviceAreDroppedAndTheNextIsHandled() throws Exception {
        // "35" plus nanoTime gives an imei unused by earlier runs.
        SensorDeviceImpl device = saveDevice("{}", false, Collections.singletonMap("imei", "35" + System.nanoTime()));
        String imei = device.getPrimaryProperties().get("imei");

        // No device id, marked by latitude 1.23456 so it can be told apart below.
        ObservationMessage noId = fix(null, 1.23456, 1);
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection c = factory.newConnection(); Channel ch = c.createChannel()) {
            // Its sharding key cannot be computed, so it is put on a shard queue directly.
            String shard = ServiceTestSupport.service().getServiceInfo().getShards().get(0);
            // On the default exchange, the routing key is the queue name, so the message lands on
            // the shard queue directly.
            ch.basicPublish("", shard, null, new Envelope(noId).toJson().getBytes(StandardCharsets.UTF_8));
        }
        // An id no device has, marked by latitude 2.34567.
        ServiceTestSupport.send(fix("unknown-" + UUID.randomUUID(), 2.34567, 2), null);
        // Found by its primary property value.
        ServiceTestSupport.send(fix(imei, 3, 3), null);

        // The third message is handled even though the two before it were dropped.
        assertEquals(3, toRules(device.getCustomerId(), device.getUuid()).sensorData.latitude, 0);
        // Nothing for the first two messages arrived within 2 s.
        assertNull(ServiceTestSupport.awaitEnvelope(no.fenreza.cloud.protocol.droolsfive.ObservationMessage.class,
                m -> m.sensorData.latitude != null && (m.sensorData.latitude == 1.23456 || m.sensorData.latitude == 2.34567), 2));
        // Not a push device: only the event on port.subscription.
        ServiceTestSupport.await(EventMessage.class, e -> e.customer.id.equals(device.getCustomerId()));
        // Only one event comes, as the device is not a push device.
        assertNull(ServiceTestSupport.awaitEnvelope(EventMessage.class, e -> e.customer.id.equals(device.getCustomerId()), 2));
    }
}
