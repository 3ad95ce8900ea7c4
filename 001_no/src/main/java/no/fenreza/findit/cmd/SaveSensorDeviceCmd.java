/*
 * Saves a sensor device through the sensor device DAO and keeps the instance the DAO returns,
 * which getSensorDevice then exposes.
 */
package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.SensorDeviceDAO;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.SensorDeviceImpl;

public class SaveSensorDeviceCmd extends DataAccessCommand {
    private SensorDevice sd;
    public SaveSensorDeviceCmd(SensorDevice sensorDevice) {
        this.sd = sensorDevice;
    }

    public SensorDevice getSensorDevice() {
        return sd;
    }

    public void execute() throws CommandException {
        SensorDeviceDAO sDao = daoFactory.getSensorDeviceDAO();

        // The type is checked only at execution, so a wrong class surfaces as a CommandException
        // when the command runs.
        if(!(sd instanceof SensorDeviceImpl)) throw new CommandException("cannot persist class " + sd.getClass());
        sd = sDao.saveOrUpdate((SensorDeviceImpl) sd);
    }
}
