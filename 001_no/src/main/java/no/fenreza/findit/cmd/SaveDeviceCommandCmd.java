/*
 * Saves a device command through the device command DAO and keeps the instance the DAO returns,
 * which getDeviceCommand then exposes.
 */
package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.DeviceCommandDAO;
import no.fenreza.findit.domain.DeviceCommand;
import no.fenreza.findit.domain.DeviceCommandImpl;

public class SaveDeviceCommandCmd extends DataAccessCommand {
    private DeviceCommand dc;

    public SaveDeviceCommandCmd(DeviceCommand deviceCommand) {
        this.dc = deviceCommand;
    }

    public DeviceCommand getDeviceCommand() {
        return dc;
    }

    public void execute() throws CommandException {
        DeviceCommandDAO dao = daoFactory.getDeviceCommandDAO();

        // The type check happens here, not in the constructor, so a wrong class surfaces as a
        // CommandException only when the command runs.
        if(!(dc instanceof DeviceCommandImpl)) throw new CommandException("cannot persist class " + dc.getClass());
        dc = dao.saveOrUpdate((DeviceCommandImpl) dc);
    }
}
