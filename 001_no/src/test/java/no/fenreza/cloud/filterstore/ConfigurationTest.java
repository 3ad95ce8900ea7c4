/*
 * Tests Configuration: numeric and boolean settings fall back to defaults when absent or
 * unreadable, and configureCommon, given paths to four XML files in a temporary folder, lets the
 * common loader build the device library. The second test calls FenrezaCommonLoader.reload after
 * configureCommon so that the library is read from these files before the device, its parameters
 * and its commands are checked.
 */
package no.fenreza.cloud.filterstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import no.fenreza.findit.common.FenrezaCommonLoader;
import no.fenreza.findit.common.device.DeviceDescription;
import no.fenreza.findit.common.device.DeviceLibrary;

/**
 * The service's settings as FilterStoreService reads them from config.properties, and the device
 * library that configureCommon points the loader at.
 */
public class ConfigurationTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void settingsFallBackToDefaultsWhenMissingOrNotNumbers() {
        // With no properties: port 8080, poll interval 10, service not muted.
        Configuration empty = new Configuration(new Properties());
        assertEquals(8080, empty.getHttpPort());
        assertEquals(10, empty.getDeviceFilterPollInterval());
        assertFalse(empty.isServiceMuted());

        Properties p = new Properties();
        p.setProperty("filterstore.port", "9090");
        // "ten" cannot be read as a number, so the default 10 is kept instead of failing.
        p.setProperty("device_filter.poll_interval", "ten");
        p.setProperty("serviceMuted", "TRUE");
        Configuration c = new Configuration(p);
        assertEquals(9090, c.getHttpPort());
        assertEquals(10, c.getDeviceFilterPollInterval());
        assertTrue(c.isServiceMuted());
    }

    @Test
    public void configureCommonLoadsTheNamedDeviceLibrary() throws Exception {
        Properties p = new Properties();
        // Units and properties files hold only empty roots; only their paths matter here.
        p.setProperty("common.unitDefinitions", write("u.xml", "<L><Units/></L>"));
        p.setProperty("common.deviceProperties", write("p.xml", "<L/>"));
        // Only "reboot" is defined, so the device's "undefined" command is dropped below.
        p.setProperty("common.deviceCommands", write("c.xml", "<L><Commands><Command id='reboot'/></Commands></L>"));
        // Three parameters: imei is a lookup, pin is hidden, serial is generated.
        p.setProperty("common.deviceLibrary", write("d.xml", "<L><Devices><Device id='tracker' edge='gsm'>"
                + "<Parameters><Parameter id='imei' isLookup='true'/><Parameter id='pin' hidden='true'/>"
                + "<Parameter id='serial' generate='true'/></Parameters>"
                + "<Commands><Command id='reboot'/><Command id='undefined'/></Commands>"
                + "</Device></Devices></L>"));

        new Configuration(p).configureCommon();
        FenrezaCommonLoader.reload();

        // Declared as 'tracker', so this lookup relies on device ids matching without regard to
        // case.
        DeviceDescription d = DeviceLibrary.getDevice("TRACKER");
        assertEquals("gsm", d.getEdge());
        // A generated parameter is left out; the hidden flag is what DeviceFilter reads.
        assertEquals(2, d.getParameters().size());
        // Index 0 is imei, the parameter left after serial is dropped.
        assertFalse(d.getParameters().get(0).isHidden());
        assertEquals("pin", d.getParameters().get(1).getName());
        assertTrue(d.getParameters().get(1).isHidden());
        // Only commands defined in the command file are kept.
        assertEquals(1, d.getCommands().size());
    }

    /**
     * The loader strips a leading slash, so it is handed a path relative to the working directory.
     */
    private String write(String name, String xml) throws Exception {
        File f = dir.newFile(name);
        Files.write(f.toPath(), xml.getBytes("UTF-8"));
        // E.g. working directory /home/a/p and file /tmp/j1/u.xml give ../../../tmp/j1/u.xml.
        return Paths.get("").toAbsolutePath().relativize(f.toPath()).toString();
    }
}
