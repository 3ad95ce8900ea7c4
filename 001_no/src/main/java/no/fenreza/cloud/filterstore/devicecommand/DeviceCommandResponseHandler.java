/*
 * Handles a device command response by wrapping it in a HandleDeviceCommandResponseCmd and running
 * that through the shared command handler; nothing is sent or returned here.
 */
package no.fenreza.cloud.filterstore.devicecommand;

import no.fenreza.cloud.protocol.filterstore.DeviceCommandResponseMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.services.ServiceFactoryProviderImpl;

public class DeviceCommandResponseHandler {

    public void handle( DeviceCommandResponseMessage response ) throws CommandException {
        HandleDeviceCommandResponseCmd c = new HandleDeviceCommandResponseCmd( response );
        ServiceFactoryProviderImpl.getCommandHandler().executeCommand( c );
    }

}
