/*
 * Creates a customer and a GenericTracker device in the database, then runs CreateDeviceCommandCmd
 * for a setReportInterval request directly through the command handler. It checks the edge message
 * the command builds and that the command was saved with an id. It also reads the device library
 * to check that the generictracker type lists the command, with a parameter measured in seconds.
 * loadLibrary runs first because the edge code and the library lookups depend on the loaded
 * definitions.
 */
package no.fenreza.cloud.filterstore.devicecommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.UUID;

import no.fenreza.cloud.protocol.DomainObjectType;
import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.edge.DeviceCommandMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToDeviceRequestMessage;
import no.fenreza.findit.common.FenrezaCommonLoader;
import no.fenreza.findit.common.device.DeviceCommandDescription;
import no.fenreza.findit.common.device.DeviceLibrary;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.services.DatabaseService;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.services.ServiceFactoryProviderImpl;
import no.fenreza.security.jpa.BaseAccount;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A device command for a device of the type in the shipped device library, run as
 * DeviceCommandRequestHandler runs it, against the PostgreSQL database that hibernate.cfg.xml
 * names (bin/start-postgres.sh starts it).
 */
public class DeviceCommandLibraryTest {

    @BeforeClass
    public static void loadLibrary() throws Exception {
        // The names that Configuration.configureCommon uses by default.
        FenrezaCommonLoader.configure("DeviceCommands.xml", "DeviceLibrary.xml", "DeviceProperties.xml", "UnitDefinitions.xml");
        FenrezaCommonLoader.reload();
    }

    @Test
    public void aCommandGoesToTheEdgeOfTheDevicesType() throws Exception {
        DatabaseService db = ServiceFactory.createDatabaseService();
        CustomerImpl owner = new CustomerImpl();
        BaseAccount account = new BaseAccount();
        account.setName("device command owner");
        owner.setBaseAccount(account);
        Customer customer = db.saveCustomer(owner);
        // The type name GenericTracker must match a type in the loaded library. The request below
        // refers to the device only by its id.
        SensorDevice device = db.saveSensorDevice(DomainFactory.createSensorDevice("tracker", "",
                UUID.randomUUID().toString(), "GenericTracker", customer, null));

        DeviceCommandToDeviceRequestMessage request = new DeviceCommandToDeviceRequestMessage();
        // Only ids and domain types are set on these references; the other two fields are left
        // null.
        request.customer = new MinimalDomainObject(customer.getId(), null, null, DomainObjectType.CUSTOMER);
        request.sensorDevice = new MinimalDomainObject(device.getId(), null, null, DomainObjectType.SENSOR_DEVICE);
        request.command = "setReportInterval";
        request.data = new HashMap<>();
        request.data.put("interval", "30");

        CreateDeviceCommandCmd c = new CreateDeviceCommandCmd(request);
        // The test reads the command's results as soon as this call returns.
        ServiceFactoryProviderImpl.getCommandHandler().executeCommand(c);

        DeviceCommandMessage toEdge = c.getDeviceCommandMessage();
        // The edge code "generic" is derived from the device's type, not taken from the request.
        assertEquals("generic", toEdge.edgeCode);
        assertEquals("setReportInterval", toEdge.command);
        assertEquals("30", toEdge.properties.get("interval"));
        // A non-null id shows that the command was saved.
        assertTrue(c.getDeviceCommand().getId() != null);
        // The type accepts the command, as the asset and type-property requests check before
        // they fan out.
        DeviceCommandDescription accepted = DeviceLibrary.getDevice("generictracker").getCommands().get(0);
        assertEquals(request.command, accepted.getName());
        assertEquals("second", accepted.getParameters().get(0).getUnit());
    }
}
