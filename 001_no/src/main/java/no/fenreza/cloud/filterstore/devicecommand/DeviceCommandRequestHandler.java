/*
 * Runs device command creation for an incoming request and forwards the resulting edge message,
 * unless there is none or the customer is muted. When the envelope carries a request id, it
 * replies with the stored command's outcome. Asset-level requests produce neither an edge message
 * nor a stored command, so here they only log warnings.
 */
package no.fenreza.cloud.filterstore.devicecommand;

import no.fenreza.cloud.filterstore.FilterStoreServer;
import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.protocol.edge.DeviceCommandMessage;
import no.fenreza.cloud.protocol.filterstore.AbstractDeviceCommandRequestMessage;
import no.fenreza.cloud.protocol.web.CommandResponseMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.findit.services.ServiceFactoryProviderImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceCommandRequestHandler {
    private static final Logger LOG = LoggerFactory.getLogger( DeviceCommandRequestHandler.class );

    public void handle( AbstractDeviceCommandRequestMessage request, Envelope envelope ) throws CommandException, MessageNotSentException {
        LOG.debug( "Handle device command request {}", envelope );
        CreateDeviceCommandCmd c = new CreateDeviceCommandCmd( request );
        ServiceFactoryProviderImpl.getCommandHandler().executeCommand( c );

        DeviceCommandMessage deviceCommandMessage = c.getDeviceCommandMessage();
        if ( deviceCommandMessage == null ) {
            LOG.warn( "No device command message from request {}", envelope );
        } else if ( FilterStoreServer.service.isCustomerMuted( request.customer.id ) ) {
            LOG.info( "Customer {} muted: Ignoring device command {} to edge", request.customer.id, deviceCommandMessage );
        } else {
            LOG.info( "Sending device command {} to edge", deviceCommandMessage );
            FilterStoreServer.service.edge.send( deviceCommandMessage );
        }

        // Only requests that expect a reply carry a requestId; other requests end after the send
        // decision.
        if ( envelope.requestId != null ) {
            DeviceCommandImpl deviceCommand = c.getDeviceCommand();
            if ( deviceCommand == null ) {
                LOG.warn( "No device command for reply to request {}", envelope );
                return;
            }

            CommandResponseMessage crm = new CommandResponseMessage();
            crm.deviceCommand = deviceCommand.getId();
            crm.errorCode = deviceCommand.getErrorCode();
            // Success means no error data was recorded on the command, whatever the error code is.
            crm.success = deviceCommand.getErrorData() == null;
            crm.resourceId = deviceCommand.getResourceId();
            LOG.debug( "Reply with {} from request {}", crm, envelope );
            FilterStoreServer.service.reply( crm, envelope );
        }
    }

}
