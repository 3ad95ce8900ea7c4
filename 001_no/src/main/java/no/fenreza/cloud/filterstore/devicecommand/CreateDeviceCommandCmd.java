/*
 * Turns a device command request into a stored device command plus a message for the edge. Asset
 * and type-property requests are not stored here. They are resolved to the asset's linked devices
 * and sent again on the filterstore channel, one device-level request per device that supports the
 * command. A device-level request loads the customer, user and device, merges the command
 * properties and saves them on the device. It then records the command with status PENDING_EDGE
 * and fills the edge message, including the customer's remaining SMS allowance. Callers read the
 * results through the two getters after execute.
 */
package no.fenreza.cloud.filterstore.devicecommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import no.fenreza.cloud.filterstore.FilterStoreServer;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.protocol.DomainObjectType;
import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.edge.DeviceCommandMessage;
import no.fenreza.cloud.protocol.filterstore.AbstractDeviceCommandRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToAssetRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToDeviceRequestMessage;
import no.fenreza.cloud.protocol.filterstore.DeviceCommandToTypePropertyRequestMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.DataAccessCommand;
import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.device.DeviceCommandDescription;
import no.fenreza.findit.common.device.DeviceDescription;
import no.fenreza.findit.common.device.DeviceLibrary;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetDeviceLinkImpl;
import no.fenreza.findit.domain.AssetProperty;
import no.fenreza.findit.domain.BillingLogAction;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.findit.domain.FinditUser;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.ServiceProvider;
import no.fenreza.findit.services.DatabaseService;
import no.fenreza.findit.services.ServiceException;
import no.fenreza.findit.services.ServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateDeviceCommandCmd extends DataAccessCommand {
    private static final Logger LOG = LoggerFactory.getLogger( CreateDeviceCommandCmd.class );

    /**
     * Holds a device, asset or type-property request; execute picks its path from the runtime
     * type.
     */
    private AbstractDeviceCommandRequestMessage baseRequest;
    /**
     * Built only on the device path. It is null before execute and stays null for asset-level
     * requests.
     */
    private DeviceCommandMessage commandToEdge;
    /**
     * Set after a successful save, or when a service failure is recorded on the command; the
     * request handler reads it to build its reply.
     */
    private DeviceCommandImpl deviceCommand = null;

    public CreateDeviceCommandCmd( AbstractDeviceCommandRequestMessage baseRequest ) {
        this.baseRequest = baseRequest;
    }

    /**
     * The edge code comes from the device library entry for the device's type; execute rejects the
     * request when it is null.
     */
    private String findEdgeCodeForDevice( SensorDevice device ) {
        DeviceDescription d = DeviceLibrary.getDevice( device.getSensorDeviceType() );
        return d.getEdge();
    }

    /**
     * Compares command names without regard to case, so "Reboot" matches a library command named
     * "reboot".
     */
    private static boolean deviceHasCommand( SensorDeviceImpl device, String command ) {
        DeviceDescription d = DeviceLibrary.getDevice( device.getSensorDeviceType() );
        for ( DeviceCommandDescription c : d.getCommands() ) {
            if ( c.getName().equalsIgnoreCase( command ) ) {
                return true;
            }
        }
        return false;

    }

    /**
     * Resolves the target devices for an asset or type-property request and forwards the command
     * to each. Nothing is persisted here and neither result field is set, so both getters return
     * null afterwards.
     */
    private void handleAsset() throws CommandException {
        DatabaseService dataService = ServiceFactory.createDatabaseService();

        Asset asset = null;
        Long assetId = ( (DeviceCommandToAssetRequestMessage) baseRequest ).asset.getId();
        try {
            asset = dataService.getAsset( assetId );
        } catch ( ServiceException ex ) {
            throw new CommandException( "Asset not found: " + assetId, ex );
        }
        // A failed lookup and a null asset both abort before any device is contacted.
        if ( asset == null )
            throw new CommandException( "Asset null for: " + assetId );

        Set<AssetDeviceLinkImpl> adls = daoFactory.getAssetDeviceLinkDAO().findByAsset( asset );

        List<SensorDeviceImpl> devices = new ArrayList<>();

        // A type-property request targets only the device that an asset property with the same
        // identifier (case ignored) is exclusively fed from, and only while that device is still
        // linked to the asset.
        if ( baseRequest instanceof DeviceCommandToTypePropertyRequestMessage ) {
            DeviceCommandToTypePropertyRequestMessage dc2tpr = (DeviceCommandToTypePropertyRequestMessage) baseRequest;
            
            for ( AssetProperty ap : asset.getAssetProperties() ) {
                if ( ap.getTypePropertyIdentifier().equalsIgnoreCase( dc2tpr.typePropertyIdentifier ) ) {
                    // Properties not bound to a single source device are skipped.
                    if( ap.getExclusivelyFrom() == null )
                        continue;
                    
                    for ( AssetDeviceLinkImpl adl : adls ) {
                        // Both branches skip deleted links and links without a device.
                        if( adl.isDeleted() || adl.getDevice() == null )
                            continue;
                        if( adl.getDevice().getId().equals( ap.getExclusivelyFrom().getId() ) ) {
                            Long deviceId = adl.getDevice().getId();
                            try {
                                devices.add( (SensorDeviceImpl) dataService.getSensorDevice( deviceId ) );
                            } catch ( ServiceException ex ) {
                                LOG.warn( "Device not found: " + deviceId, ex );
                            }
                        }
                    }
                    
                }
            }
        } else {
            // A plain asset request targets the device of every live link on the asset.
            for ( AssetDeviceLinkImpl adl : adls ) {
                if( adl.isDeleted() || adl.getDevice() == null )
                    continue;
                try {
                    devices.add( (SensorDeviceImpl) dataService.getSensorDevice( adl.getDevice().getId() ) );
                } catch ( ServiceException ex ) {
                    LOG.warn( "Error getting device", ex );
                }
            }
        }

        for ( SensorDeviceImpl device : devices ) {
            // The service lookup may yield null. Such entries, and devices whose type lacks the
            // command, are skipped without a message.
            if ( device != null ) {
                if ( deviceHasCommand( device, baseRequest.command ) ) {
                    // Only customer, user, command, data and the target device are copied into the
                    // forwarded request; no resourceId is set here.
                    DeviceCommandToDeviceRequestMessage dc2dr = new DeviceCommandToDeviceRequestMessage();
                    dc2dr.customer = baseRequest.customer;
                    dc2dr.user = baseRequest.user;
                    dc2dr.command = baseRequest.command;
                    dc2dr.data = baseRequest.data;
                    dc2dr.sensorDevice =
                            new MinimalDomainObject( device.getId(), device.getResourceId(), device.getName(),
                                    DomainObjectType.SENSOR_DEVICE );
                    try {
                        FilterStoreServer.getService().filterstore.send( dc2dr );
                    } catch ( MessageNotSentException ex ) {
                        LOG.warn( "Failed to send forward device request message " + dc2dr, ex );
                    }
                }
            }
        }
    }

    @Override
    public void execute() throws CommandException {
        // Asset and type-property requests end here after fan-out; the rest of the method treats
        // the request as device-level.
        if ( baseRequest instanceof DeviceCommandToAssetRequestMessage
                || baseRequest instanceof DeviceCommandToTypePropertyRequestMessage ) {
            handleAsset();
            return;
        }

        DatabaseService dataService = ServiceFactory.createDatabaseService();
        DeviceCommandImpl dc = new DeviceCommandImpl();

        DeviceCommandToDeviceRequestMessage request = (DeviceCommandToDeviceRequestMessage) baseRequest;
        // A resourceId supplied by the caller is kept so the edge message and the reply carry it;
        // otherwise a random UUID is used.
        if ( request.resourceId != null ) {
            dc.setResourceId( request.resourceId );
        } else {
            dc.setResourceId( UUID.randomUUID().toString() );
        }

        try {
            dc.setStatus( CommandStatus.PENDING_EDGE );

            Customer customer = dataService.getCustomer( request.customer.getId() );
            if ( customer == null ) {
                throw new CommandException( "customer cannot be null" );
            }
            ServiceProvider serviceProvider = customer.getServiceProvider();
            FinditUser user = null;
            // The user is optional: with no user in the request the command is stored without one,
            // but a user id that does not resolve aborts.
            if ( request.user != null ) {
                user = dataService.getFinditUser( request.user.getId() );
                if ( user == null ) {
                    throw new CommandException( "user cannot be null" );
                }
            }
            SensorDevice sensorDevice = null;
            if ( request instanceof DeviceCommandToDeviceRequestMessage ) {
                sensorDevice = dataService.getSensorDevice( request.sensorDevice.getId() );
            }
            // These checks throw CommandException inside the try. The ServiceException handler
            // does not catch it, so no error record is saved for these cases.
            if ( sensorDevice == null ) {
                throw new CommandException( "sensorDevice cannot be null" );
            }

            String edgeCode = findEdgeCodeForDevice( sensorDevice );
            if ( edgeCode == null ) {
                throw new CommandException( "edgeCode cannot be null" );
            }
            Map<String, String> propertiesToEdge = new HashMap<>();
            // command property priorities: request values override device values
            propertiesToEdge.putAll( sensorDevice.getCommandProperties() );
            propertiesToEdge.putAll( request.data );

            // The merged map is written back without primary properties or UUID, so request
            // overrides persist on the device. Example: device {interval=60} plus request
            // {interval=30, mode=x} stores {interval=30, mode=x}.
            sensorDevice.setCommandProperties( new HashMap<>( propertiesToEdge ) );
            dataService.saveSensorDevice( sensorDevice );
            // Primary properties are added after the save and override command keys of the same
            // name only in the copy sent to the edge. UUID is put last, so it always wins.
            propertiesToEdge.putAll( sensorDevice.getPrimaryProperties() );
            propertiesToEdge.put( "UUID", sensorDevice.getUuid() );
            dc.setCommand( request.command );
            dc.setSensorDevice( sensorDevice );
            dc.setOwner( customer );
            dc.setUser( user );
            dc.setServiceProvider( serviceProvider );

            dc.setEdge( edgeCode );
            dc.setUuid( sensorDevice.getUuid() );
            dc.setDeviceType( sensorDevice.getSensorDeviceType() );
            dc.setCommandProperties( propertiesToEdge );
            dc.setSent( new Date() );

            commandToEdge = new DeviceCommandMessage();
            commandToEdge.customer = request.customer;
            commandToEdge.sensorDevice =
                    new MinimalDomainObject( sensorDevice.getId(), sensorDevice.getResourceId(),
                            sensorDevice.getName(), DomainObjectType.SENSOR_DEVICE );

            // The edge message identifier is the command's resourceId, which ties edge results
            // back to the stored command.
            commandToEdge.identifier = dc.getResourceId();
            commandToEdge.command = request.command;
            commandToEdge.edgeCode = edgeCode;
            commandToEdge.deviceId = sensorDevice.getUuid();
            commandToEdge.deviceType =
                    sensorDevice.getSensorDeviceType() != null ? sensorDevice.getSensorDeviceType() : "";
            commandToEdge.devicePrimaryProperties = new HashMap<>();
            commandToEdge.devicePrimaryProperties.putAll( sensorDevice.getPrimaryProperties() );
            commandToEdge.deviceCommandProperties = new HashMap<>();
            // Read after the device's command properties were replaced with the merged map, so it
            // reflects the request overrides.
            commandToEdge.deviceCommandProperties.putAll( sensorDevice.getCommandProperties() );
            commandToEdge.deviceAdditionalProperties = new HashMap<>();
            commandToEdge.deviceAdditionalProperties.putAll( sensorDevice.getAdditionalProperties() );
            commandToEdge.deviceAccumulatedProperties = new HashMap<>();
            commandToEdge.deviceAccumulatedProperties.putAll( sensorDevice.getAccumulatedProperties() );

            commandToEdge.properties = new HashMap<>();
            commandToEdge.properties.putAll( propertiesToEdge );
            // Positions are copied field by field into the message's own Position type; an absent
            // position leaves the message field null.
            Position lvp = sensorDevice.getLastValidPosition();
            if ( lvp != null ) {
                commandToEdge.deviceLastValidPosition = new DeviceCommandMessage.Position();
                commandToEdge.deviceLastValidPosition.accuracy = lvp.getAccuracy();
                commandToEdge.deviceLastValidPosition.latitude = lvp.getLatitude();
                commandToEdge.deviceLastValidPosition.longitude = lvp.getLongitude();
                commandToEdge.deviceLastValidPosition.valid = lvp.getValid();
                commandToEdge.deviceLastValidPosition.timestamp = lvp.getTimeStamp();
            }
            Position lp = sensorDevice.getLastPosition();
            if ( lp != null ) {
                commandToEdge.deviceLastPosition = new DeviceCommandMessage.Position();
                commandToEdge.deviceLastPosition.accuracy = lp.getAccuracy();
                commandToEdge.deviceLastPosition.latitude = lp.getLatitude();
                commandToEdge.deviceLastPosition.longitude = lp.getLongitude();
                commandToEdge.deviceLastPosition.valid = lp.getValid();
                commandToEdge.deviceLastPosition.timestamp = lp.getTimeStamp();
            }

            Date now = new Date();
            Date smsResetDate = customer.getSmsResetDate();
            // The starting value of 10000 caps the reported minimum; a lower remaining count from
            // any window replaces it.
            Long smsLeftMin = 10000L;
            Long smsLeftLast24h;
            Long smsLeftLast30d;
            Long smsLeftTotal;
            Date nowMinus24h = new Date( now.getTime() - ( 24 * 60 * 60 * 1000L ) );
            Date nowMinus30d = new Date( now.getTime() - ( 30 * 24 * 60 * 60 * 1000L ) );
            // Each window starts at the later of the SMS reset date and its normal start. Example:
            // a reset 3 hours ago makes the 24h window cover only those 3 hours, and the 30-day
            // window also starts at the reset.
            Date limit24h = smsResetDate.after( nowMinus24h ) ? smsResetDate : nowMinus24h;
            Date limit30d = smsResetDate.after( nowMinus30d ) ? smsResetDate : nowMinus30d;
            // The total window runs from the epoch, so the total count ignores the reset date.
            Date limitTotal = new Date( 0 );
            // Remaining equals the configured maximum minus the SEND_SMS billing entries in the
            // window. It goes negative if more entries were logged than the maximum allows.
            smsLeftLast24h =
                    customer.getMaxSmsPerDay()
                            - dataService.countWithinTimespan( (CustomerImpl) customer,
                                    BillingLogAction.SEND_SMS, limit24h, now );
            smsLeftLast30d =
                    customer.getMaxSmsPerMonth()
                            - dataService.countWithinTimespan( (CustomerImpl) customer,
                                    BillingLogAction.SEND_SMS, limit30d, now );
            smsLeftTotal =
                    customer.getMaxSmsTotal()
                            - dataService.countWithinTimespan( (CustomerImpl) customer,
                                    BillingLogAction.SEND_SMS, limitTotal, now );

            // Example: 40 left today, 20 this month and 400 in total give customerSmsLeft 20.
            if ( smsLeftLast24h < smsLeftMin )
                smsLeftMin = smsLeftLast24h;
            if ( smsLeftLast30d < smsLeftMin )
                smsLeftMin = smsLeftLast30d;
            if ( smsLeftTotal < smsLeftMin )
                smsLeftMin = smsLeftTotal;

            commandToEdge.customerSmsLeft = smsLeftMin;
            commandToEdge.customerSmsLeftTotal = smsLeftTotal;
            commandToEdge.customerSmsLeftLast30Days = smsLeftLast30d;
            commandToEdge.customerSmsLeftLast24Hours = smsLeftLast24h;

            // The command is saved only after the edge message is fully built, and deviceCommand
            // is assigned only once that save returns.
            dataService.saveDeviceCommand( dc );
            deviceCommand = dc;
        } catch ( ServiceException ex ) {
            // Edge, owner and device are all set only after the device save. A service failure
            // from that point on, for example while counting SMS or saving the command, is
            // recorded on the command. Earlier failures only propagate.
            if ( dc.getEdge() != null && dc.getOwner() != null && dc.getSensorDevice() != null ) {
                dc.setErrorCode( "serviceError" );
                dc.setErrorData( "Exception: " + ex.getMessage() );
                deviceCommand = dc;
                dataService.saveDeviceCommand( dc );
            }
            // The failure is rethrown in both cases, so the caller sees it even when an error
            // record was saved.
            throw new CommandException( ex );
        }
    }

    /**
     * Null unless the device path ran through message building.
     */
    public DeviceCommandMessage getDeviceCommandMessage() {
        return commandToEdge;
    }

    public DeviceCommandImpl getDeviceCommand() {
        return deviceCommand;
    }
}
