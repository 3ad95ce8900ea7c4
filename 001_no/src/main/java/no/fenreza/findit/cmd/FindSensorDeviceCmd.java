/*
 * Loads one sensor device either by numeric id or by uuid string, depending on which constructor
 * was used; each constructor rejects null, so exactly one key is set. execute() gets the
 * SensorDeviceDAO from the factory and calls findById or takes the first match of findByUuid. It
 * then reads the name while the session is open, and wraps any failure in CommandException.
 */
package no.fenreza.findit.cmd;

import java.util.List;

import no.fenreza.findit.dao.SensorDeviceDAO;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.SensorDeviceImpl;

/**
 * Command that finds a sensor device by id or by identifier (uuid)
 */
public class FindSensorDeviceCmd extends DataAccessCommand {
    private Long sensorDeviceId = null;
    private String sensorDeviceIdentifier = null;
    private SensorDevice sensorDevice = null;

    /**
     * @param sensorDeviceId ID of the sensor device to find
     */
    public FindSensorDeviceCmd(Long sensorDeviceId) {
        if (sensorDeviceId == null) {
            throw new IllegalArgumentException("id cannot be null");
        }
        this.sensorDeviceId = sensorDeviceId;
    }

    public FindSensorDeviceCmd(String sensorDeviceIdentifier) {
        if (sensorDeviceIdentifier == null) {
            throw new IllegalArgumentException("id cannot be null");
        }
        this.sensorDeviceIdentifier = sensorDeviceIdentifier;
    }

    /**
     * @return the sensor device found, or null
     */
    public SensorDevice getSensorDevice() {
        return sensorDevice;
    }

    @Override
    public void execute() throws CommandException {
        try {
            SensorDeviceDAO sensorDeviceDAO = daoFactory.getSensorDeviceDAO();
            if (sensorDeviceId != null) {
                sensorDevice = sensorDeviceDAO.findById(sensorDeviceId);
            } else if (sensorDeviceIdentifier != null) {
                List<SensorDeviceImpl> devices = sensorDeviceDAO.findByUuid(sensorDeviceIdentifier);
                if (devices.size() > 0) {
                    // When several devices share the uuid, only the first one returned is kept; an
                    // empty list leaves sensorDevice null.
                    sensorDevice = devices.get(0);
                }
            }
            if (sensorDevice != null) {
                // Reading the name here loads it before the session closes, so callers can use it
                // after execute().
                sensorDevice.getName();
            }
        }
        catch(Exception e) {
            throw new CommandException("failed to find sensor device with id= "+ sensorDeviceId);
        }
    }

}
