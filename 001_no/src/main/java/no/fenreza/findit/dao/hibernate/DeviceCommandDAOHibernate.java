/*
 * Records command and delivery acknowledgements on device commands through bulk HQL updates, and
 * finds a command by its resource id. Each ack method serializes the property map to a string
 * first. It updates only the rows that match the uuid and the given code and whose matching status
 * column is still PENDING_ACK. It returns the update count, so callers can tell whether anything
 * matched.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.Date;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.command.DeliveryStatus;
import no.fenreza.findit.dao.DeviceCommandDAO;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.findit.util.MapToStringUtil;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class DeviceCommandDAOHibernate extends GenericHibernateDAO<DeviceCommandImpl, Long> implements DeviceCommandDAO {

    @Override
    public int ackByUuidAndCode(String uuid, String code, Date when, CommandStatus status, Map<String,String> properties) {
        String propsAsString = MapToStringUtil.serializeMapToString(properties);
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        // Because of the PENDING_ACK condition, an ack takes effect once: repeating it with the
        // same uuid and code matches no rows and returns 0.
        String hql = "update DeviceCommandImpl set status = :ackStatus, acked =:ackTime, ackPropertiesString = :ackProps where uuid = :uuid AND ackCode = :ackCode AND status = 'PENDING_ACK'";
        Query query = session.createQuery(hql);
        query.setString("uuid", uuid);
        query.setString("ackCode", code);
        query.setString("ackProps", propsAsString);
        // The status enum is stored by its toString form, the same form the PENDING_ACK literal in
        // the query is compared against.
        query.setString("ackStatus", status.toString());
        query.setTimestamp("ackTime", when);
        return query.executeUpdate();
    }

    @Override
    public DeviceCommandImpl findByResourceId(String resourceId) {
        List<DeviceCommandImpl> list = findByCriteria(Restrictions.eq("resourceId", resourceId));
        if (list == null)
            return null;

        // When several rows share a resource id, only the first in list order is returned. An
        // empty result gives null.
        if (list.isEmpty()) {
            return null;
        } else { // just return 0 item since all types (ID, resourceID) should be unique
            return list.get(0);
        }
    }

    @Override
    public int ackDeliveryByUuidAndCode(String uuid, String code, Date when, DeliveryStatus status, Map<String, String> properties) {
        String propsAsString = MapToStringUtil.serializeMapToString(properties);
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        // Delivery acknowledgement uses its own code, status, time and property columns and does
        // not check the command status. A command can therefore be marked delivered while its
        // command ack is still pending.
        String hql = "update DeviceCommandImpl set deliveryStatus = :ackDeliveryStatus, deliveryAcked = :ackDeliveryTime, deliveryAckPropertiesString = :ackDeliveryProps where uuid = :uuid AND deliveryAckCode = :ackDeliveryCode AND deliveryStatus = 'PENDING_ACK'";
        Query query = session.createQuery(hql);
        query.setString("uuid", uuid);
        query.setString("ackDeliveryCode", code);
        query.setString("ackDeliveryProps", propsAsString);
        query.setString("ackDeliveryStatus", status.toString());
        query.setTimestamp("ackDeliveryTime", when);
        return query.executeUpdate();
    }
}
