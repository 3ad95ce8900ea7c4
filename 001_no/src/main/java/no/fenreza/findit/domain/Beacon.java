/*
 * Read-only view of a beacon: a PositionProvider with owner, signal calibration values, deleted
 * and disabled flags, and sighting data.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface Beacon extends PositionProvider {
    Customer getOwner();

    Double getSignalStrengthModifier();

    Double getSignalStrengthAddend();

    String getBeaconCode();

    boolean getDeleted();

    Date getLastSeen();

    SensorDevice getLastSeenBy();

    Double getLastSeenRssi();

    Date getFirstSeen();

    Long getPositionErrors();

    Boolean isDisabled();
}
