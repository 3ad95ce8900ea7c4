/*
 * Wraps the service's Properties in a PropertiesReader and exposes typed settings, each falling
 * back to a fixed default when its key is absent. configureCommon passes four file names to
 * FenrezaCommonLoader and is called once, from the FilterStoreService constructor.
 */
package no.fenreza.cloud.filterstore;

import java.util.Properties;

import no.fenreza.findit.common.FenrezaCommonLoader;
import no.fenreza.lib.cfg.PropertiesReader;

public class Configuration {
    private final PropertiesReader cfg;
    
    Configuration(Properties properties) {
        this.cfg = new PropertiesReader(properties);
    }
    
    public int getHttpPort() {
        return cfg.getInt("filterstore.port", 8080);
    }

    public int getDeviceFilterPollInterval() {
        return cfg.getInt("device_filter.poll_interval", 10);
    }

    public void configureCommon() {
        FenrezaCommonLoader.configure(
                cfg.getString("common.deviceCommands", "DeviceCommands.xml"), 
                cfg.getString("common.deviceLibrary", "DeviceLibrary.xml"), 
                cfg.getString("common.deviceProperties", "DeviceProperties.xml"),
                cfg.getString("common.unitDefinitions", "UnitDefinitions.xml")
        );    
    }

    /**
     * When true, FilterStoreService.isCustomerMuted loads the customer record instead of returning
     * false at once.
     */
    public boolean isServiceMuted() {
        return cfg.getBoolean("serviceMuted", false);
    }
}
