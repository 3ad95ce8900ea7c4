/*
 * Polls sensor devices whose filter timeout is due and fires each filter whose deadline for that
 * device has passed. Each device holds a map from filter key to a deadline in epoch milliseconds,
 * stored as text. A key belongs to a filter when it equals the filter code or starts with the code
 * followed by "@". An expired entry runs the filter's timeout handling, sends the filter's actions
 * and is dropped. The earliest remaining deadline then becomes the device's next filter timeout,
 * and the device is saved.
 */
package no.fenreza.cloud.filterstore.cmd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.cloud.filterstore.FilterStoreServer;
import no.fenreza.cloud.filterstore.devicefilter.ActionToProtocolMessage;
import no.fenreza.cloud.filterstore.devicefilter.DeviceFilter;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.protocol.actions.ActionsMessage;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.DataAccessCommand;
import no.fenreza.findit.dao.SensorDeviceDAO;
import no.fenreza.findit.domain.SensorDeviceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PollSensorDeviceFilterCmd extends DataAccessCommand {
    protected static final Logger LOG = LoggerFactory.getLogger( PollSensorDeviceFilterCmd.class );

    public PollSensorDeviceFilterCmd() throws CommandException {
    }

    /**
     * Converts the filter's actions into messages for the device's customer and sends each one; a
     * failed send is logged and the remaining messages are still sent.
     */
    private void sendActions( DeviceFilter deviceFilter, SensorDeviceImpl device ) {
        for ( ActionsMessage msg : ActionToProtocolMessage
                .convert( deviceFilter.getActions(), device.getCustomerId(), device ) ) {
            try {
                FilterStoreServer.service.actions.send( msg );
            } catch ( MessageNotSentException ex ) {
                LOG.error( "Failed to send to actions", ex );
            }
        }
    }

    @Override
    public void execute() throws CommandException {
        SensorDeviceDAO dao = daoFactory.getSensorDeviceDAO();
        List<SensorDeviceImpl> timeoutDevices = dao.findAllDueForFilterTimeout();
        // The DAO picks the devices, but each filter key is still checked against the current time
        // before anything fires.
        for ( SensorDeviceImpl device : timeoutDevices ) {
            Map<String, String> timeouts = device.getNextTimeoutPerFilter();
            // Expired keys are removed from this copy while the loop walks the original map, so
            // the map being iterated is never modified.
            Map<String, String> timeoutToSave = new HashMap<>( device.getNextTimeoutPerFilter() );
            for ( DeviceFilter filter : DeviceFilter.getFilters() ) {
                for ( Map.Entry<String, String> kv : timeouts.entrySet() ) {
                    // Example: code "geo" matches the keys "geo" and "geo@zone1" but not
                    // "geography".
                    if ( kv.getKey().equals( filter.getCode() ) || kv.getKey().startsWith( filter.getCode() + "@" ) ) {
                        try {
                            Long timeoutForFilter = Long.parseLong( timeouts.get( kv.getKey() ) );
                            if ( System.currentTimeMillis() > timeoutForFilter ) {
                                filter.timeout( device );
                                sendActions( filter, device );
                                timeoutToSave.remove( kv.getKey() );
                            }
                        } catch ( Exception e ) {
                            LOG.error( "Exception while doing periodic things for device " + device.getName()
                                    + " filter " + filter.getCode(), e );
                        }
                    }
                }

            }

            // Example: remaining {"geo@zone1":"5000","temp":"8000"} gives 5000. An empty map
            // leaves null, so the device gets no next timeout. An unparsable value is logged and
            // left out of the minimum.
            Long nextFilterTimeout = null;
            for ( Map.Entry<String, String> kv : timeoutToSave.entrySet() ) {
                try {
                    nextFilterTimeout = nextFilterTimeout == null
                            ? Long.parseLong( kv.getValue() )
                            : Math.min( Long.parseLong( kv.getValue() ), nextFilterTimeout );
                } catch ( Exception e ) {
                    LOG.error( "Unable to parse device filter timeout value {} {} for device {}", kv.getKey(), kv.getValue(), device.getId() );
                }
            }

            device.setNextFilterTimeout( nextFilterTimeout );
            device.setNextTimeoutPerFilter( timeoutToSave );
            dao.saveOrUpdate( device );
        }
    }
}
