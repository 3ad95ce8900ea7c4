/*
 * Carries one coded zone event with its time and a fallback mail address, sharded by the inherited
 * customer id.
 */
package no.fenreza.cloud.protocol.alarmcenterconnection;

import java.util.Date;

public class SendSiaMessage extends AlarmCenterConnectionMessage {

    public String id;
    public String code;
    public String zone;
    public Date time;
    public String fallbackMail;

}
