/*
 * Raises a named custom event on either an asset or a sensor device, with an optional sub-event,
 * zone, property map and source descriptors. validate() checks, in order, the inherited rules, a
 * non-null objectId, an objectType matching one of two DomainObjectType codes, and a non-empty
 * event name, throwing on the first failure.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;
import no.fenreza.cloud.protocol.DomainObjectType;

public class RaiseCustomEventMsg extends ActionsMessage {

    public String objectType; // DomainObjectType.ASSET or DomainObjectType.SENSOR_DEVICE
    public Long objectId;
    public String event;

    public Long zoneId;

    public String subEvent;
    public Map<String, String> eventProps;
    public String message;

    public String sourceType;
    public String subjectType;
    public String deviceConfigurationId;
    public String deviceType;

    public RaiseCustomEventMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public RaiseCustomEventMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (objectId == null) throw new ValidationException("objectId cannot be null or empty");
        // objectType is the argument of equals, so a null value cannot throw here by itself; it
        // fails both comparisons and leads to the ValidationException.
        if (!(DomainObjectType.ASSET.getTypeCode().equals(objectType) ||
                DomainObjectType.SENSOR_DEVICE.getTypeCode().equals(objectType))) {
            throw new ValidationException("objectType must be asset or device");
        }
        if (event == null || event.isEmpty()) throw new ValidationException("event cannot be null or empty");
    }
}
