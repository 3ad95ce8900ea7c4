package no.fenreza.findit.dao;

import java.util.List;

import no.fenreza.findit.domain.AlarmImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.sf.hibernate.GenericDAO;

/**
 * Data access for alarms, queried either by the owning customer or by a user, optionally filtered
 * on whether acknowledgement is needed.
 */
public interface AlarmDAO extends GenericDAO<AlarmImpl, Long> {
    List<AlarmImpl> findByOwner(CustomerImpl owner);
    List<AlarmImpl> findByOwnerAndAckNeeded(CustomerImpl owner, boolean ackNeeded);
    List<AlarmImpl> findByUser(FinditUserImpl user);
    List<AlarmImpl> findByUserAndAckNeeded(FinditUserImpl user, boolean ackNeeded);

    void deleteAllByOwner(CustomerImpl owner);

    List<AlarmImpl> findUnacknowledgedAlarmsByOwner(CustomerImpl owner);
    /**
     * Bulk form that picks alarms by customer, device or asset, level, type and zone, and returns
     * a list. The overloads below handle one alarm, given by id or as an entity.
     */
    List<AlarmImpl> acknowledgeAlarms(Long customerId, Long deviceOrAssetId, Long level, String alarmType, String alarmZone, String username, String comment, boolean autoAcked);
    AlarmImpl acknowledgeAlarm(Long alarmId, String username, String comment, boolean autoAcked);
    AlarmImpl acknowledgeAlarm(AlarmImpl alarm, FinditUserImpl user, String comment, boolean autoAcked);
}
