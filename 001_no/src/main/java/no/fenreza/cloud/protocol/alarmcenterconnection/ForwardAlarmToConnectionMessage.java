/*
 * Carries one alarm, with its time, to the alarm-center connection named by an identifier; the
 * shard key comes from the inherited customer field, which must be set.
 */
package no.fenreza.cloud.protocol.alarmcenterconnection;

import java.util.Date;

import no.fenreza.cloud.protocol.MinimalDomainObject;

public class ForwardAlarmToConnectionMessage extends AlarmCenterConnectionMessage {

    public String alarmCenterConnectionIdentifier;

    public Date time;

    public Alarm alarm;

    public static class Alarm {
        public String alarmType;
        public String alarmZone;
        public MinimalDomainObject asset;
        public MinimalDomainObject device;
        public MinimalDomainObject rule;
        public String title;
        public String text;
    }

}
