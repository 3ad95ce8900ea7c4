/*
 * Declares device command persistence. A command can be acknowledged, either its command status or
 * its delivery status, by uuid and code with a timestamp and a String map of data. A command can
 * also be found by resource id.
 */
package no.fenreza.findit.dao;

import java.util.Date;
import java.util.Map;

import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.command.DeliveryStatus;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface DeviceCommandDAO extends GenericDAO<DeviceCommandImpl, Long> {

    /**
     * Both acknowledge methods return an int rather than an entity, and they match on the uuid and
     * code pair, not on the id.
     */
    int ackByUuidAndCode(String uuid, String code, Date acknowledged, CommandStatus status, Map<String, String> data);
    
    int ackDeliveryByUuidAndCode(String uuid, String code, Date acknowledged, DeliveryStatus status, Map<String, String> data);
    
    DeviceCommandImpl findByResourceId(String resourceId);
}
