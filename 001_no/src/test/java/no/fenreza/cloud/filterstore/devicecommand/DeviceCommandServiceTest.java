/*
 * Drives the device command flows end to end through the running service. Helpers create
 * customers, devices, assets and links in PostgreSQL inside transactions. Each test sends request
 * messages with send, waits for what the service emits with await or awaitEnvelope, and reads the
 * stored DeviceCommandImpl back by resource id. Device, asset and type-property requests are
 * checked for which devices reach the edge; edge responses for how they change the stored command
 * and the device; muted mode for which customers still reach the edge; and observation requests
 * for the edge message they produce. Each test makes its own customer and devices with random
 * UUIDs, and every wait matches on those ids, so messages left by other tests are not taken for
 * this test's.
 */
package no.fenreza.cloud.filterstore.devicecommand;

import static no.fenreza.cloud.filterstore.ServiceTestSupport.await;
import static no.fenreza.cloud.filterstore.ServiceTestSupport.awaitEnvelope;
import static no.fenreza.cloud.filterstore.ServiceTestSupport.inTransaction;
import static no.fenreza.cloud.filterstore.ServiceTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import no.fenreza.cloud.filterstore.ServiceTestSupport;
import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.protocol.DomainObjectType;
import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;
import no.fenreza.cloud.protocol.edge.DeviceCommandMessage;
import no.fenreza.cloud.protocol.edge.DeviceCommandObservationMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandObservationRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandResponseMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToAssetRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToDeviceRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToTypePropertyRequestMessage;
import no.fenreza.cloud.protocol.web.CommandResponseMessage;
import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.command.DeliveryStatus;
import no.fenreza.findit.domain.AssetDeviceLinkImpl;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.AssetPropertyImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.ServiceProviderImpl;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.services.cassandra.ActivityLogKey;
import no.fenreza.findit.services.cassandra.ActivityLogService;
import no.fenreza.security.jpa.BaseAccount;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device command jobs through the running service: requests go to the
 * service's shards, what it sends on its ports comes to ServiceTestSupport's receiver, and what it
 * stores is read back from PostgreSQL. Devices are of the shipped type GenericTracker (edge
 * "generic", command setReportInterval).
 */
public class DeviceCommandServiceTest {

    /**
     * This is the command the shipped GenericTracker type accepts. The test with "reboot" shows
     * that an unlisted command sends nothing.
     */
    private static final String COMMAND = "setReportInterval";

    @BeforeClass
    public static void startService() throws Exception {
        // Ensures the service is up before any test sends to it.
        ServiceTestSupport.service();
    }

    // --- data -------------------------------------------------------------------------------

    private static CustomerImpl customer(boolean overrideActions) throws Exception {
        // The provider and the customer are saved in one transaction. The random names keep
        // account names distinct across tests and runs.
        return inTransaction(daos -> {
            ServiceProviderImpl provider = new ServiceProviderImpl();
            BaseAccount providerAccount = new BaseAccount();
            providerAccount.setName("provider " + UUID.randomUUID());
            provider.setBaseAccount(providerAccount);
            daos.getServiceProviderDAO().saveOrUpdate(provider);
            CustomerImpl customer = new CustomerImpl();
            BaseAccount account = new BaseAccount();
            account.setName("customer " + UUID.randomUUID());
            customer.setBaseAccount(account);
            customer.setServiceProvider(provider);
            // This flag decides whether the customer's commands still reach the edge while the
            // service is muted.
            customer.setOverrideActionsEnabled(overrideActions);
            return daos.getCustomerDAO().saveOrUpdate(customer);
        });
    }

    /** A tracker with its lookup parameter (imei) and a last position. */
    private static SensorDeviceImpl device(CustomerImpl customer) throws Exception {
        return inTransaction(daos -> {
            String uuid = UUID.randomUUID().toString();
            SensorDeviceImpl device = (SensorDeviceImpl) DomainFactory.createSensorDevice("tracker", "", uuid, "GenericTracker", customer, null);
            // imei is set to the uuid itself, and the first test checks for this value among the
            // edge message's properties.
            device.setPrimaryProperties(new HashMap<>(Collections.singletonMap("imei", uuid)));
            // The latitude 59.9 is the value that deviceLastValidPosition is checked against.
            device.setPosition(daos.getPositionDAO().saveOrUpdate((PositionImpl) DomainFactory.createPosition(59.9, 10.7, 5.0, 0.0, new Date())));
            return daos.getSensorDeviceDAO().saveOrUpdate(device);
        });
    }

    /** An asset of the customer linked to the devices; the link to the last one is deleted. */
    private static AssetImpl asset(CustomerImpl customer, SensorDeviceImpl... devices) throws Exception {
        return inTransaction(daos -> {
            AssetImpl asset = daos.getAssetDAO().saveOrUpdate((AssetImpl) DomainFactory.createAsset("asset", "", customer, null));
            for (int i = 0; i < devices.length; i++) {
                AssetDeviceLinkImpl link = new AssetDeviceLinkImpl();
                link.setAsset(asset);
                link.setDevice(devices[i]);
                link.setCustomer(customer);
                link.setDateCreated(new Date());
                // Only the last link is marked deleted. So asset(c, a, b, x) leaves a and b linked
                // and gives x a deleted link; with a single device, that device's link is the
                // deleted one.
                link.setDeleted(i == devices.length - 1);
                daos.getAssetDeviceLinkDAO().saveOrUpdate(link);
            }
            return asset;
        });
    }

    private static MinimalDomainObject ref(CustomerImpl customer) {
        return new MinimalDomainObject(customer.getId(), null, null, DomainObjectType.CUSTOMER);
    }

    private static DeviceCommandToDeviceRequestMessage request(CustomerImpl customer, SensorDeviceImpl device, String interval) {
        DeviceCommandToDeviceRequestMessage request = new DeviceCommandToDeviceRequestMessage();
        request.customer = ref(customer);
        request.sensorDevice = new MinimalDomainObject(device.getId(), null, null, DomainObjectType.SENSOR_DEVICE);
        request.command = COMMAND;
        request.data = new HashMap<>();
        request.data.put("interval", interval);
        return request;
    }

    /**
     * Fills the fields that asset and type-property requests share, with data left empty. The
     * generic return type lets the caller set fields of the subclass afterwards.
     */
    private static <T extends DeviceCommandToAssetRequestMessage> T assetRequest(T request, CustomerImpl customer, AssetImpl asset, String command) {
        request.customer = ref(customer);
        request.asset = new MinimalDomainObject(asset.getId(), null, null, DomainObjectType.ASSET);
        request.command = command;
        request.data = new HashMap<>();
        return request;
    }

    private static DeviceCommandMessage toEdge(SensorDeviceImpl device) throws InterruptedException {
        // The edge message is matched by device uuid, which is distinct for every test device.
        return await(DeviceCommandMessage.class, m -> device.getUuid().equals(m.deviceId));
    }

    private static boolean noneToEdge(SensorDeviceImpl device, int seconds) throws InterruptedException {
        // A null envelope after the given number of seconds means no edge message for the device
        // arrived.
        return awaitEnvelope(DeviceCommandMessage.class, m -> device.getUuid().equals(m.deviceId), seconds) == null;
    }

    private static DeviceCommandImpl stored(String resourceId) throws Exception {
        return inTransaction(daos -> {
            DeviceCommandImpl dc = daos.getDeviceCommandDAO().findByResourceId(resourceId);
            // Reading the device's command properties while the transaction is open loads them, so
            // tests can read them after the call returns.
            dc.getSensorDevice().getCommandProperties();
            return dc;
        });
    }

    /** The stored command once it meets the condition, waited for up to 30 s. */
    private static DeviceCommandImpl storedWhen(String resourceId, Predicate<DeviceCommandImpl> condition) throws Exception {
        // The one-element array lets the lambda hand its last read out, since a captured local
        // variable cannot be reassigned.
        DeviceCommandImpl[] last = new DeviceCommandImpl[1];
        ServiceTestSupport.waitFor(() -> {
            try {
                last[0] = stored(resourceId);
            } catch (Exception e) {
                // Checked exceptions from stored are rethrown unchecked so the lambda can throw
                // them.
                throw new IllegalStateException(e);
            }
            return condition.test(last[0]);
        }, 30);
        return last[0];
    }

    // --- device requests --------------------------------------------------------------------

    @Test
    public void aDeviceRequestIsSavedPendingGoesToTheEdgeAndIsAnswered() throws Exception {
        CustomerImpl customer = customer(false);
        SensorDeviceImpl device = device(customer);
        DeviceCommandToDeviceRequestMessage request = request(customer, device, "30");

        // The callback id ties the reply to this request; it is checked below.
        send(request, "request-" + request.resourceId);

        DeviceCommandMessage toEdge = toEdge(device);
        // The edge message's identifier is the request's resourceId, which is also the key used to
        // read the stored command.
        assertEquals(request.resourceId, toEdge.identifier);
        assertEquals("generic", toEdge.edgeCode);
        assertEquals("30", toEdge.properties.get("interval"));
        // imei comes from the device's primary properties and is sent alongside the requested
        // interval.
        assertEquals(device.getUuid(), toEdge.properties.get("imei"));
        assertEquals(59.9, toEdge.deviceLastValidPosition.latitude, 0);
        Envelope reply = awaitEnvelope(CommandResponseMessage.class, m -> request.resourceId.equals(m.resourceId), 30);
        assertEquals("request-" + request.resourceId, reply.callbackId);
        DeviceCommandImpl stored = stored(request.resourceId);
        // The reply carries the database id of the stored command.
        assertEquals(stored.getId(), ProtocolMessage.fromJson(CommandResponseMessage.class, reply.message).deviceCommand);
        assertEquals(CommandStatus.PENDING_EDGE, stored.getStatus());
        // The requested interval is already on the device's command properties while the command
        // waits for the edge, before any response arrives.
        assertEquals("30", stored.getSensorDevice().getCommandProperties().get("interval"));
    }

    @Test
    public void whenTheServiceIsMutedOnlyCustomersWithOverrideActionsReachTheEdge() throws Exception {
        // The service's own Properties object is changed in place, so the mute applies to the
        // requests sent below. The finally block turns it off again for later tests.
        Properties config = ServiceTestSupport.service().getConfigProperties();
        config.setProperty("serviceMuted", "true");
        try {
            CustomerImpl mutedCustomer = customer(false);
            SensorDeviceImpl muted = device(mutedCustomer);
            CustomerImpl overridingCustomer = customer(true);
            SensorDeviceImpl overriding = device(overridingCustomer);
            DeviceCommandToDeviceRequestMessage mutedRequest = request(mutedCustomer, muted, "30");
            send(mutedRequest, "muted");
            // The reply follows the decision on the edge message, on the same queue.
            assertNotNull(awaitEnvelope(CommandResponseMessage.class, m -> mutedRequest.resourceId.equals(m.resourceId), 30));
            // Waiting 0 s is enough here because, as the comment above says, the reply comes after
            // the edge decision.
            assertTrue(noneToEdge(muted, 0));
            // A muted request is still stored as pending at the edge.
            assertEquals(CommandStatus.PENDING_EDGE, stored(mutedRequest.resourceId).getStatus());

            // The customer with override actions reaches the edge despite the mute; toEdge finding
            // the message is the check.
            send(request(overridingCustomer, overriding, "30"), null);
            toEdge(overriding);
        } finally {
            config.setProperty("serviceMuted", "false");
        }
    }

    @Test
    public void aRequestForAnUnknownDeviceStoresAndAnswersNothingAndTheNextIsHandled() throws Exception {
        CustomerImpl customer = customer(false);
        SensorDeviceImpl device = device(customer);
        DeviceCommandToDeviceRequestMessage unknown = request(customer, device, "30");
        // An id of -1 names a device that does not exist.
        unknown.sensorDevice = new MinimalDomainObject(-1L, null, null, DomainObjectType.SENSOR_DEVICE);
        send(unknown, "unknown");
        DeviceCommandToDeviceRequestMessage next = request(customer, device, "45");
        // This request for a real device is sent straight after, to show that the failed request
        // does not stop handling.
        send(next, null);

        // Waiting for the 45 interval, which was sent after the unknown request, is what lets the
        // two checks below wait 0 s.
        assertEquals("45", toEdge(device).properties.get("interval"));
        assertNull(awaitEnvelope(CommandResponseMessage.class, m -> unknown.resourceId.equals(m.resourceId), 0));
        // No command was saved under the unknown request's resource id.
        assertNull(inTransaction(daos -> daos.getDeviceCommandDAO().findByResourceId(unknown.resourceId)));
    }

    // --- asset and type-property requests ---------------------------------------------------

    @Test
    public void anAssetRequestGoesToEachLinkedDevice() throws Exception {
        CustomerImpl customer = customer(false);
        SensorDeviceImpl first = device(customer);
        SensorDeviceImpl second = device(customer);
        SensorDeviceImpl unlinked = device(customer);
        // unlinked is passed last, so its link is the deleted one.
        AssetImpl asset = asset(customer, first, second, unlinked);

        send(assetRequest(new DeviceCommandToAssetRequestMessage(), customer, asset, COMMAND), null);

        DeviceCommandMessage toFirst = toEdge(first);
        // Each linked device gets its own command, stored under the identifier of the edge message
        // sent to it.
        assertEquals(CommandStatus.PENDING_EDGE, stored(toFirst.identifier).getStatus());
        toEdge(second);
        // The device with a deleted link gets nothing within 3 s.
        assertTrue(noneToEdge(unlinked, 3));
    }

    @Test
    public void aTypePropertyRequestGoesOnlyToTheDeviceThePropertyComesFrom() throws Exception {
        CustomerImpl customer = customer(false);
        SensorDeviceImpl source = device(customer);
        SensorDeviceImpl other = device(customer);
        // A third device takes the deleted link, so both source and other stay linked.
        AssetImpl asset = asset(customer, source, other, device(customer));
        inTransaction(daos -> {
            AssetPropertyImpl property = new AssetPropertyImpl();
            property.setAsset(asset);
            property.setName("interval");
            property.setTypePropertyIdentifier("reportInterval");
            // The property is tied to source here, so only source should receive the command.
            property.setExclusivelyFrom(source);
            return daos.getAssetPropertyDAO().saveOrUpdate(property);
        });
        DeviceCommandToTypePropertyRequestMessage request = assetRequest(new DeviceCommandToTypePropertyRequestMessage(), customer, asset, COMMAND);
        // The request uses upper case while the property stores reportInterval, so the match must
        // not depend on case.
        request.typePropertyIdentifier = "REPORTINTERVAL";

        send(request, null);

        toEdge(source);
        // other is linked to the asset but is not the property's source, so it gets nothing.
        assertTrue(noneToEdge(other, 3));
    }

    @Test
    public void anAssetRequestForACommandTheDeviceTypeLacksSendsNothing() throws Exception {
        CustomerImpl customer = customer(false);
        SensorDeviceImpl device = device(customer);
        // A second device takes the deleted link, so device stays linked.
        AssetImpl asset = asset(customer, device, device(customer));
        send(assetRequest(new DeviceCommandToAssetRequestMessage(), customer, asset, "reboot"), null);
        send(assetRequest(new DeviceCommandToAssetRequestMessage(), customer, asset, COMMAND), null);

        // reboot was sent first, yet the first message to the edge is setReportInterval, and no
        // second one follows within 3 s, so the reboot request sent nothing.
        assertEquals(COMMAND, toEdge(device).command);
        assertTrue(noneToEdge(device, 3));
    }

    // --- responses from the edge ------------------------------------------------------------

    @Test
    public void aResponseUpdatesTheCommandAndTheDevice() throws Exception {
        CustomerImpl customer = customer(false);
        SensorDeviceImpl device = device(customer);
        AssetImpl asset = inTransaction(daos -> {
            AssetImpl positioned = (AssetImpl) DomainFactory.createAsset("asset", "", customer, null);
            // The asset is positioned by the device, which makes it the second object expected in
            // the activity log below.
            positioned.setPositionedBy(device);
            return daos.getAssetDAO().saveOrUpdate(positioned);
        });
        FinditUserImpl user = inTransaction(daos -> daos.getFinditUserDAO().saveOrUpdate((FinditUserImpl) DomainFactory
                .createUser("user " + UUID.randomUUID(), "secret", "user@example.org", customer)));
        DeviceCommandToDeviceRequestMessage request = request(customer, device, "30");
        // The request's user becomes the source id of the activity log entries checked at the end.
        request.user = new MinimalDomainObject(user.getId(), null, null, DomainObjectType.USER);
        send(request, null);
        // The response is built from the edge message, and its command.identifier is the stored
        // command's resource id used below.
        DeviceCommandResponseMessage response = DeviceCommandResponseMessage.from(toEdge(device));
        response.ackable = true;
        response.ackCode = "A1";
        response.deliveryAckable = true;
        response.deliveryAckCode = "D1";
        response.putCommandProperty("interval", "60");

        send(response, null);

        // The response is handled after send returns, so this polls until status PENDING_ACK shows
        // it was applied.
        DeviceCommandImpl stored = storedWhen(response.command.identifier, c -> c.getStatus() == CommandStatus.PENDING_ACK);
        assertEquals("A1", stored.getAckCode());
        assertEquals(DeliveryStatus.PENDING_ACK, stored.getDeliveryStatus());
        assertEquals("D1", stored.getDeliveryAckCode());
        assertTrue(stored.getSuccessfullyReceivedByEdge());
        // The 60 from the response replaces the 30 that was requested on the device.
        assertEquals("60", stored.getSensorDevice().getCommandProperties().get("interval"));
        // The activity log in Cassandra tells the customer that the user's command went to the
        // device and to the asset it positions.
        ActivityLogService log = ServiceFactory.createActivityLogService();
        // Starting 1 ms before the sent time includes an entry stamped at that exact time.
        Date from = new Date(stored.getSent().getTime() - 1);
        // This polls until the DEVICE_COMMAND_SENT entries from this user cover both the device id
        // and the asset id; other objects may also appear.
        ServiceTestSupport.waitFor(() -> log.getActivityLogs(customer.getId(), customer.getServiceProvider().getId(), from,
                new Date(), ActivityLogKey.DEVICE_COMMAND_SENT.getKey(), null).stream().filter(i -> user.getId().equals(i.getSourceId()))
                .map(i -> i.getObjectId()).collect(Collectors.toSet()).containsAll(Arrays.asList(device.getId(), asset.getId())), 30);
    }

    @Test
    public void aResponseThatTheEdgeDidNotFindTheCommandRecordsTheErrorOnly() throws Exception {
        CustomerImpl customer = customer(false);
        SensorDeviceImpl device = device(customer);
        send(request(customer, device, "30"), null);
        DeviceCommandResponseMessage response = DeviceCommandResponseMessage.from(toEdge(device), false);
        response.errorCode = "unknownDevice";
        // Error data from the edge may be longer than a default string column.
        response.errorData = String.join("", Collections.nCopies(40, "at edge.Handler(Handler.java:1) "));
        response.putCommandProperty("interval", "60");

        send(response, null);

        // Polls until the error code has been stored.
        DeviceCommandImpl stored = storedWhen(response.command.identifier, c -> "unknownDevice".equals(c.getErrorCode()));
        // The full error data is kept, with nothing cut off.
        assertEquals(response.errorData, stored.getErrorData());
        assertFalse(stored.getSuccessfullyReceivedByEdge());
        // With the error, the status stays pending and the device keeps 30: the 60 in the response
        // is not applied.
        assertEquals(CommandStatus.PENDING_EDGE, stored.getStatus());
        assertEquals("30", stored.getSensorDevice().getCommandProperties().get("interval"));
    }

    // --- observation requests ---------------------------------------------------------------

    @Test
    public void anObservationRequestGoesToTheEdgeOfTheDevice() throws Exception {
        CustomerImpl customer = customer(false);
        SensorDeviceImpl device = device(customer);
        DeviceCommandObservationRequestMessage request = new DeviceCommandObservationRequestMessage();
        // Observation requests name the device by its uuid and the customer by its id, not by
        // MinimalDomainObject references.
        request.customerId = customer.getId();
        request.deviceIdentifier = device.getUuid();
        request.observation = new DeviceCommandObservationMessage.Observation();
        request.observation.observationId = "obs-1";

        send(request, null);

        // The message is matched on deviceIdentifier, the uuid. The fields checked below (database
        // id, type and edge code) are looked up from the device.
        DeviceCommandObservationMessage toEdge = await(DeviceCommandObservationMessage.class, m -> device.getUuid().equals(m.deviceIdentifier));
        assertEquals("generic", toEdge.edgeCode);
        assertEquals(device.getId(), toEdge.deviceId);
        assertEquals("GenericTracker", toEdge.deviceType);
        assertEquals("obs-1", toEdge.observation.observationId);
        assertEquals(customer.getId(), toEdge.customerId);
    }
}
