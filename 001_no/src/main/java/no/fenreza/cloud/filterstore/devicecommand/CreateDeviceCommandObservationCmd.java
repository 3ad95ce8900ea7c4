/*
 * Builds the edge message for an observation of a device command, copying customer, observation
 * and device identifier from the request. The device is looked up by treating that identifier as a
 * UUID. When found, its edge code, type and id are added. Otherwise those fields stay unset and
 * the message is still produced. Any failure is wrapped in CommandException.
 */
package no.fenreza.cloud.filterstore.devicecommand;

import no.fenreza.cloud.protocol.edge.DeviceCommandObservationMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandObservationRequestMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.DataAccessCommand;
import no.fenreza.findit.common.device.DeviceDescription;
import no.fenreza.findit.common.device.DeviceLibrary;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.services.DatabaseService;
import no.fenreza.findit.services.ServiceFactory;

public class CreateDeviceCommandObservationCmd extends DataAccessCommand {

    private DeviceCommandObservationRequestMessage request;
    private DeviceCommandObservationMessage toEdge;

    public CreateDeviceCommandObservationCmd( DeviceCommandObservationRequestMessage request ) {
        this.request = request;
    }

    /**
     * Looks up the edge code in the device library entry for the given type.
     */
    private String findEdgeCodeForDevice( String deviceType ) {
        DeviceDescription d = DeviceLibrary.getDevice( deviceType );
        return d.getEdge();
    }

    @Override
    public void execute() throws CommandException {
        DatabaseService dataService = ServiceFactory.createDatabaseService();

        try {
            toEdge = new DeviceCommandObservationMessage();
            toEdge.customerId = request.customerId;
            toEdge.observation = request.observation;
            toEdge.deviceIdentifier = request.deviceIdentifier;
        
            SensorDevice device = dataService.getSensorDeviceByUuid( toEdge.deviceIdentifier );
            if( device != null ) {
                toEdge.edgeCode = findEdgeCodeForDevice( device.getSensorDeviceType() );
                toEdge.deviceType = device.getSensorDeviceType();
                toEdge.deviceId = device.getId();
            }
        } catch( Exception ex ) {
            throw new CommandException( ex );
        }
    }

    /**
     * Package-private result that the request handler reads after execute; it is null before
     * execute runs.
     */
    DeviceCommandObservationMessage getDeviceCommandObservation() {
        return toEdge;
    }

}
