/*
 * Kind of notification, each with a camel-case string key that can differ from the constant name,
 * as ALARM_ACKNOWLEDGEMENT maps to alarmAcknowledged.
 */
package no.fenreza.cloud.protocol.notification;

import java.io.Serializable;

public enum NotificationType implements Serializable {
    ALARM("alarm"),
    ALARM_ASSIGNED("alarmAssigned"),
    ALARM_COMMENTED("alarmCommented"),
    ALARM_ACKNOWLEDGEMENT("alarmAcknowledged"),
    CUSTOM("custom");

    private String key;

    NotificationType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
