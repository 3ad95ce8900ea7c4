/*
 * Carries the data for acknowledging an alarm as public fields; it does not override validate(),
 * so only the checks inherited from ActionsMessage apply to it.
 */
package no.fenreza.cloud.protocol.actions;

public class AckAlarmMsg extends ActionsMessage {

    public Long alarmId;
    public Long assetId;
    public Long deviceId;
    public Long userId;
    public String comment;
    public String username;

    public Long level;
    public String alarmType;
    public String alarmZone;
    public boolean autoAcked;
    public String deviceName;

    public AckAlarmMsg() {
    }

    @SuppressWarnings("unused")
    public AckAlarmMsg(Long customerId) {
        super(customerId);
    }
}
