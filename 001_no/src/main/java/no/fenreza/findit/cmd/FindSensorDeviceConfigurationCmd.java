package no.fenreza.findit.cmd;

import no.fenreza.findit.domain.SensorDeviceConfiguration;

/**
 * Command that finds an instance of SensorDeviceConfiguration
 */
public class FindSensorDeviceConfigurationCmd extends DataAccessCommand {
    private Long id = null;
    private SensorDeviceConfiguration ret = null;

    /**
     * @param id ID of the configuration to find
     */
    public FindSensorDeviceConfigurationCmd(Long id) {
        // Null is rejected at construction so execute() always has an id.
        if (id == null) {
            throw new IllegalArgumentException("id cannot be null");
        }
        this.id = id;
    }

    /**
     * @return the configuration found, or null
     */
    public SensorDeviceConfiguration getSensorDeviceConfiguration() {
        return ret;
    }

    @Override
    public void execute() throws CommandException {
        try {
            // An unknown id gives a null result, not an exception; only DAO failures raise
            // CommandException.
            ret = daoFactory.getSensorDeviceConfigurationDAO().findById(id);
        }
        catch(Exception e) {
            throw new CommandException("failed to find sensor device config with id= "+id);
        }
    }

}
