/*
 * Handles an observation request by running the observation command through the shared command
 * handler and sending the resulting message to the edge. The command must execute before its
 * result is read, because the message is only built during execution.
 */
package no.fenreza.cloud.filterstore.devicecommand;

import no.fenreza.cloud.filterstore.FilterStoreServer;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.protocol.edge.DeviceCommandObservationMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandObservationRequestMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.services.ServiceFactoryProviderImpl;

public class DeviceCommandObservationRequestHandler {

    public void handle( DeviceCommandObservationRequestMessage request ) throws CommandException, MessageNotSentException {
        CreateDeviceCommandObservationCmd c = new CreateDeviceCommandObservationCmd( request );
        ServiceFactoryProviderImpl.getCommandHandler().executeCommand( c );

        DeviceCommandObservationMessage dco = c.getDeviceCommandObservation();
        FilterStoreServer.service.edge.send( dco );
    }

}
