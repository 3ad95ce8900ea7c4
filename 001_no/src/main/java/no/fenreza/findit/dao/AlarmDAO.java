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
     * Bulk form that takes raw ids and returns a list. The overloads below handle one alarm, given
     * by id or as an entity.
     */
    List<AlarmImpl> acknowledgeAlarms(Long ownerId, Long alarmId, Long userId, String code, String comment, String resourceType, String resourceId, boolean disabled);
    AlarmImpl acknowledgeAlarm(Long alarmId, String resourceType, String resourceId, boolean disabled);
    AlarmImpl acknowledgeAlarm(AlarmImpl alarm, FinditUserImpl user, String code, boolean disabled);
}
