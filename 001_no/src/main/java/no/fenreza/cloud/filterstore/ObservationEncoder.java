/*
 * Converts a domain position into the protocol Position event and wraps it, with a customer ID and
 * object IDs, in a droolsfive ObservationMessage. ObservationHandler calls the public create once
 * for each pair of position and object-ID list.
 */
package no.fenreza.cloud.filterstore;

import java.util.List;

import no.fenreza.cloud.protocol.IndoorPosition;
import no.fenreza.cloud.protocol.Position;
import no.fenreza.cloud.protocol.droolsfive.ObservationMessage;
import no.fenreza.findit.domain.IndoorLocation;

public class ObservationEncoder {
    /**
     * Copies the fields across one to one. Timestamps become epoch milliseconds and stay unset
     * when the source date is null. An indoor location, when present, becomes an IndoorPosition
     * built from its ID and the x, y and z coordinates. getCarrier is dereferenced directly, so
     * each position needs a carrier.
     */
    private static Position create(no.fenreza.findit.domain.Position pos) {
        Position position = new Position();
        position.eventType = "position";
        position.extraProps = pos.getExtraProperties();
        if (pos.getTimeStamp() != null) {
            position.timestamp = pos.getTimeStamp().getTime();
        }
        position.valid = pos.getValid();
        position.velocity = pos.getSpeed();
        position.latitude = pos.getLatitude();
        position.longitude = pos.getLongitude();
        position.accuracy = pos.getAccuracy();
        position.textual = pos.getTextual();
        position.altitude = pos.getAltitude();
        position.course = pos.getCourse();
        position.address = pos.getAddress();
        position.floor = pos.getFloor();
        position.internalEvent = pos.getEvent();
        position.internalOriginalMessage = pos.getOriginalMessage();
        position.insideZonesString = pos.getInsideZonesString();
        position.insideZonesFullString = pos.getInsideZonesFullString();
        position.sourceFullString = pos.getSourceString();
        position.observationId = pos.getObservationId();
        position.carrier = pos.getCarrier().getKey();

        IndoorLocation l = pos.getIndoorLocation();
        if (l != null) {
            position.location = new IndoorPosition(l.getId(), pos.getX(), pos.getY(), pos.getZ());
        }
        position.positionOutOfOrder = pos.isPositionOutOfOrder();
        if (pos.getLocationTimeStamp() != null) {
            position.locationTimestamp = pos.getLocationTimeStamp().getTime();
        }
        return position;
    }

    public static ObservationMessage create(Long customerId, List<String> objectIds, no.fenreza.findit.domain.Position pos) {
        return new ObservationMessage(customerId, objectIds, create(pos));
    }
}
