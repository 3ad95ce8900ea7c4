/*
 * Exercises device filters end to end through the running service. Each test saves a fresh
 * provider, customer, configuration and device in one transaction, then sends filterstore
 * ObservationMessages for that device. Results are checked in three ways: by polling with waitFor
 * on rows read in separate transactions, by awaiting messages the service emits (observations to
 * the rules engine, alarms and SMS actions), or by reading Cassandra statistics. The predicate
 * returned by of picks out rules-engine messages by the device uuid, so the traffic of other
 * devices on the same service is ignored.
 */
package no.fenreza.cloud.filterstore.devicefilter;

import static no.fenreza.cloud.filterstore.ServiceTestSupport.await;
import static no.fenreza.cloud.filterstore.ServiceTestSupport.awaitEnvelope;
import static no.fenreza.cloud.filterstore.ServiceTestSupport.inTransaction;
import static no.fenreza.cloud.filterstore.ServiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import no.fenreza.cloud.filterstore.ServiceTestSupport;
import no.fenreza.cloud.protocol.actions.CreateAlarmMsg;
import no.fenreza.cloud.protocol.actions.SendSMSMsg;
import no.fenreza.cloud.protocol.droolsfive.ObservationMessage;
import no.fenreza.cloud.protocol.filterstore.Entry;
import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.command.DeliveryStatus;
import no.fenreza.findit.domain.AssetDeviceLinkImpl;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.ServiceProviderImpl;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.services.cassandra.StatisticsCQLService;
import no.fenreza.security.jpa.BaseAccount;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device filters whose work shows outside the service, each turned on by the filter
 * configuration of a device saved in PostgreSQL, fed observations through the running service
 * (ServiceTestSupport) and checked in the database, in Cassandra and on the service's ports.
 */
public class DeviceFiltersServiceTest {

    @BeforeClass
    public static void startService() throws Exception {
        // Brings up the shared service once before the tests; every helper below sends to it or
        // reads what it wrote.
        ServiceTestSupport.service();
    }

    /** A device of a new customer, with the given filter configuration JSON. */
    private static SensorDeviceImpl device(String filterJson) throws Exception {
        // System.nanoTime makes the name differ between calls, so rows from earlier tests or runs
        // in the same database are not mistaken for this device's.
        String uuid = "filters-" + System.nanoTime();
        // Saves the provider, then the customer, then the configuration, then the device, because
        // each later row refers to the earlier ones; the tests take ids and the owner from the
        // saved device that is returned.
        return inTransaction(daos -> {
            ServiceProviderImpl provider = new ServiceProviderImpl();
            provider.setBaseAccount(account(uuid));
            daos.getServiceProviderDAO().saveOrUpdate(provider);
            CustomerImpl customer = new CustomerImpl();
            customer.setBaseAccount(account(uuid));
            customer.setServiceProvider(provider);
            daos.getCustomerDAO().saveOrUpdate(customer);
            SensorDeviceConfigurationImpl config = new SensorDeviceConfigurationImpl();
            config.setName(uuid);
            config.setOwner(customer);
            config.setFilterConfigurationJSON(filterJson);
            daos.getSensorDeviceConfigurationDAO().saveOrUpdate(config);
            SensorDeviceImpl device = new SensorDeviceImpl();
            device.setName(uuid);
            device.setUuid(uuid);
            device.setSensorDeviceType("GenericTracker");
            device.setOwner(customer);
            device.setServiceProvider(provider);
            device.setSensorDeviceConfiguration(config);
            device.setActive(true);
            return daos.getSensorDeviceDAO().saveOrUpdate(device);
        });
    }

    /**
     * The provider and the customer each get their own BaseAccount, both carrying the same name.
     */
    private static BaseAccount account(String name) {
        BaseAccount account = new BaseAccount();
        account.setName(name);
        return account;
    }

    /** Matches the observations of the device that reach the rules engine (port.droolsfive). */
    private static Predicate<ObservationMessage> of(SensorDeviceImpl device) {
        // Matches when the device uuid is among the message's object ids.
        return o -> o.objectIds.contains(device.getUuid());
    }

    /** Sends an observation of the device with the given key/value pairs. */
    private static void observe(SensorDeviceImpl device, String... keyValues) throws Exception {
        // The fully qualified name is needed because the imported ObservationMessage is the
        // droolsfive one, which is the outbound type the tests await.
        no.fenreza.cloud.protocol.filterstore.ObservationMessage m = new no.fenreza.cloud.protocol.filterstore.ObservationMessage();
        m.deviceId = device.getUuid();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Values go in as permanent observations, whereas PositionFiltersTest sends transient
            // ones.
            m.permanentObservations.add(new Entry(keyValues[i], keyValues[i + 1]));
        }
        ServiceTestSupport.send(m, null);
    }

    /** Reads from the database in a transaction of its own, for waitFor. */
    private static <T> T read(ServiceTestSupport.Work<T> work) {
        // Wraps inTransaction, which throws checked exceptions, so the read fits inside a waitFor
        // lambda; any failure surfaces as a RuntimeException.
        try {
            return inTransaction(work);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aCommandAckFromTheDeviceAcksItsPendingCommandAndADeliveryNackIsConsumed() throws Exception {
        SensorDeviceImpl device = device("{}");
        // Saves a pending command keyed to the device by uuid, with ack code a1 and delivery ack
        // code d1, both in PENDING_ACK.
        Long id = inTransaction(daos -> {
            DeviceCommandImpl c = new DeviceCommandImpl();
            c.setUuid(device.getUuid());
            c.setAckCode("a1");
            c.setStatus(CommandStatus.PENDING_ACK);
            c.setDeliveryAckCode("d1");
            c.setDeliveryStatus(DeliveryStatus.PENDING_ACK);
            return daos.getDeviceCommandDAO().saveOrUpdate(c).getId();
        });

        // The command ack must show as ACKED before the delivery nack is sent, so the two status
        // changes are checked in order.
        observe(device, "command.ackCode", "a1");
        waitFor(() -> read(daos -> daos.getDeviceCommandDAO().findById(id).getStatus()) == CommandStatus.ACKED, 30);
        observe(device, "command.deliveryAckCode", "d1", "command.deliveryAckStatus", "nack");
        // A deliveryAckStatus of nack should move the delivery status to NEGATIVE_ACK.
        waitFor(() -> read(daos -> daos.getDeviceCommandDAO().findById(id).getDeliveryStatus()) == DeliveryStatus.NEGATIVE_ACK, 30);

        // Only the first observation reached the rules engine; the delivery ack was consumed.
        await(ObservationMessage.class, of(device));
        assertNull(awaitEnvelope(ObservationMessage.class, of(device), 2));
    }

    @Test
    public void batteryLowAndRestoredRaiseTheirActionsOncePerChange() throws Exception {
        // The batt entry configures two actions: onLow raises an alarm and onRestore sends an SMS.
        // Each action message is a template in which [device.name] is replaced by the device name.
        SensorDeviceImpl device = device("{\"batt\":{\"actionConfiguration\":{"
                + "\"onLow\":[{\"type\":\"alarm\",\"config\":{\"message\":\"[device.name] low\"}}],"
                + "\"onRestore\":[{\"type\":\"sms\",\"config\":{\"to\":\"+4700000000\",\"message\":\"[device.name] ok\"}}]}}}");

        // Battery 10 goes low and should raise the alarm, 20 stays low, and 95 restores and should
        // send the SMS; across the three readings each action fires once.
        observe(device, "battery", "10");
        observe(device, "battery", "20");
        observe(device, "battery", "95");

        CreateAlarmMsg alarm = await(CreateAlarmMsg.class, a -> device.getId().equals(a.deviceId));
        assertEquals(device.getName() + " low", alarm.message);
        // The alarm is addressed to the customer that owns the device.
        assertEquals(device.getOwner().getId(), alarm.customerId);
        SendSMSMsg sms = await(SendSMSMsg.class, s -> device.getId().equals(s.deviceId));
        // The SMS text has the device name filled in just as the alarm text had.
        assertEquals(device.getName() + " ok", sms.message);
        // Still low at 20: no second alarm came before the restore.
        assertNull(awaitEnvelope(CreateAlarmMsg.class, a -> device.getId().equals(a.deviceId), 0));
    }

    @Test
    public void statisticsCountTheMessagesAndRecordTheDeviceUp() throws Exception {
        // An sf entry with enabled true is the filter whose counts and uptime state are read back
        // from Cassandra below.
        SensorDeviceImpl device = device("{\"sf\":{\"enabled\":true}}");
        Long customerId = device.getOwner().getId();
        StatisticsCQLService stats = ServiceFactory.createStatisticsServiceNoSQL();
        // The window spans one hour either side of now, so both messages fall inside it whatever
        // hour they are counted in.
        Date from = new Date(System.currentTimeMillis() - 3600000);
        Date to = new Date(System.currentTimeMillis() + 3600000);
        // Cassandra may keep counts of an earlier database's device with the same ids.
        long before = stats.fetchEventCount(from, to, "messageReceived-UNKNOWN", customerId, device.getId());

        // The count taken just before these two messages is the baseline, so the check is for an
        // increase of exactly two and not for an absolute number.
        observe(device, "battery", "80");
        observe(device, "battery", "79");

        // Counts arrive later than the send, so the test polls the messageReceived-UNKNOWN counter
        // until it equals the baseline plus the two battery messages.
        waitFor(() -> stats.fetchEventCount(from, to, "messageReceived-UNKNOWN", customerId, device.getId()) == before + 2, 30);
        // The uptime state read at the end of the window should be up once the device has sent
        // messages.
        assertEquals("up", stats.fetchInitialState(to, "uptime", null, customerId, device.getId()));
    }

    @Test
    public void enteringAZoneOfTheCustomerMarksTheObservationInsideItWithItsAddressAndLeavingItUnmarksIt() throws Exception {
        // Empty zone and addr entries turn on both of those filters.
        SensorDeviceImpl device = device("{\"zone\":{},\"addr\":{}}");
        Long zoneId = inTransaction(daos -> {
            // The zone's centre position carries the address that an observation inside the zone
            // is expected to take.
            PositionImpl centre = new PositionImpl(59.9127, 10.7461);
            centre.setAddress("Zone address 1");
            daos.getPositionDAO().saveOrUpdate(centre);
            LocationImpl zone = new LocationImpl();
            zone.setName("test zone");
            zone.setOwner(device.getOwner());
            zone.setPosition(centre);
            // The four corners, listed in order around the edge, span latitudes 59.910 to 59.915
            // and longitudes 10.740 to 10.750.
            List<Position> corners = new ArrayList<>();
            corners.add(new PositionImpl(59.910, 10.740));
            corners.add(new PositionImpl(59.910, 10.750));
            corners.add(new PositionImpl(59.915, 10.750));
            corners.add(new PositionImpl(59.915, 10.740));
            zone.setPoints(corners);
            return daos.getLocationDAO().saveOrUpdate(zone).getId();
        });

        // 59.9127, 10.7461 lies within both ranges, so the first rules-engine message should list
        // the zone id in braces (for example {42} for id 42) and carry the centre's address.
        observe(device, "latitude", "59.9127", "longitude", "10.7461", "gps.position", "A");
        no.fenreza.cloud.protocol.Position inside = await(ObservationMessage.class, of(device)).sensorData;
        assertEquals("{" + zoneId + "}", inside.insideZonesString);
        assertEquals("Zone address 1", inside.address);

        // 59.9200 lies north of 59.915, so the second message should have an empty
        // insideZonesString.
        observe(device, "latitude", "59.9200", "longitude", "10.7461", "gps.position", "A");
        no.fenreza.cloud.protocol.Position outside = await(ObservationMessage.class, of(device)).sensorData;
        assertEquals("", outside.insideZonesString);
    }

    @Test
    public void aRepeatedObservationHasTheSameHashAndIsDroppedAsADuplicate() throws Exception {
        SensorDeviceImpl device = device("{}");

        // The second battery 50 repeats the first exactly and should be dropped; 51 differs and
        // passes.
        observe(device, "battery", "50");
        observe(device, "battery", "50");
        observe(device, "battery", "51");

        await(ObservationMessage.class, of(device).and(o -> "50".equals(o.sensorData.extraProps.get("battery"))));
        await(ObservationMessage.class, of(device).and(o -> "51".equals(o.sensorData.extraProps.get("battery"))));
        // After the two expected messages have been taken, no third message for the device may be
        // waiting.
        assertNull(awaitEnvelope(ObservationMessage.class, of(device), 0));
    }

    @Test
    public void anObservedExternalIdMovesToTheAssetsOfTheDevice() throws Exception {
        SensorDeviceImpl device = device("{}");
        // The external id is built from the device's uuid, so no other test's asset holds it.
        String externalId = device.getUuid() + "-x";
        // Saves two assets: linked, tied to the device through an AssetDeviceLink, and former,
        // which holds the external id beforehand. Both ids come back as an array because the
        // lambda returns a single value.
        Long[] assets = inTransaction(daos -> {
            AssetImpl linked = (AssetImpl) DomainFactory.createAsset("linked", "", device.getOwner(), null);
            daos.getAssetDAO().saveOrUpdate(linked);
            AssetDeviceLinkImpl link = new AssetDeviceLinkImpl();
            link.setAsset(linked);
            link.setDevice(device);
            link.setCustomer(device.getOwner());
            link.setDateCreated(new Date());
            daos.getAssetDeviceLinkDAO().saveOrUpdate(link);
            AssetImpl former = (AssetImpl) DomainFactory.createAsset("former", "", device.getOwner(), null);
            former.setExternalId(externalId);
            daos.getAssetDAO().saveOrUpdate(former);
            return new Long[] {linked.getId(), former.getId()};
        });

        // Observing the external id should move it from the former asset to the asset linked to
        // the device.
        observe(device, "externalId", externalId);

        waitFor(() -> externalId.equals(read(daos -> daos.getAssetDAO().findById(assets[0]).getExternalId())), 30);
        // The former holder is expected to be left with an empty string, not null.
        assertEquals("", read(daos -> daos.getAssetDAO().findById(assets[1]).getExternalId()));
    }
}
