/*
 * Raw device observation split into transient and permanent key-value entries, optionally asking
 * for the processed result back. It is sharded by a hash of the device id string.
 */
package no.fenreza.cloud.protocol.filterstore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.fenreza.cloud.protocol.ProtocolMessage;

public class ObservationMessage extends ProtocolMessage {

    public String deviceId;

    public Boolean returnProcessedObservation;

    public String originalMessage;

    public Date observationTime;

    public List<Entry> transientObservations = new ArrayList<>();

    public List<Entry> permanentObservations = new ArrayList<>();

    public ObservationMessage() {}

    @Override
    public Long getShardingKey() {
        return (long) deviceId.hashCode();
    }

}
