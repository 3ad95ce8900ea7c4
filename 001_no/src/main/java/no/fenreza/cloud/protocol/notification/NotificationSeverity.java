/*
 * Three severity levels, each with a string key; MEDIUM's key is "normal", not "medium".
 */
package no.fenreza.cloud.protocol.notification;

import java.io.Serializable;

public enum NotificationSeverity implements Serializable {
    LOW("low"),
    MEDIUM("normal"),
    HIGH("high");

    private String key;

    NotificationSeverity(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
