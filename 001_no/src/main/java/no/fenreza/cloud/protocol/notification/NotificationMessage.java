/*
 * Notification for a customer's users or alarm center, typed and graded by severity, with property
 * maps, optional related objects and a time. Validation requires only the customer, which also
 * supplies the shard key.
 */
package no.fenreza.cloud.protocol.notification;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;
import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class NotificationMessage extends ProtocolMessage {

    public MinimalDomainObject customer;
    public MinimalDomainObject alarmCenter;
    public List<Long> limitoUserIds;
    public List<String> limitoUserResourceIds;

    public NotificationType type;

    public NotificationSeverity severity;

    public String title;

    public String message;

    public Date time;

    public Map<String, String> notificationProperties = new HashMap<>();

    /**
     * Kept separate from notificationProperties; both start as empty maps.
     */
    public Map<String, String> transientNotificationProperties = new HashMap<>();

    public MinimalDomainObject object = null;

    public MinimalDomainObject source = null;

    /**
     * Null rather than empty by default, so readers must check before iterating.
     */
    public List<MinimalDomainObject> data = null;

    @Override
    public Long getShardingKey() {
        // Throws if customer is null; calling validate first catches that case.
        return customer.getId();
    }

    @Override
    public void validate() throws ValidationException {
        if (customer == null) {
            throw new ValidationException("Customer cannot be null");
        }
    }
}
