/*
 * Observation for rule evaluation: a customer id, the object ids it concerns and a position.
 * Validation requires the customer id, and the shard key is derived from it.
 */
package no.fenreza.cloud.protocol.droolsfive;

import java.util.List;

import no.fenreza.cloud.mediatorprotocol.ValidationException;
import no.fenreza.cloud.protocol.Position;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class ObservationMessage extends ProtocolMessage {

    public Long customerId;

    public List<String> objectIds;

    public Position sensorData;

    public ObservationMessage() {
    }

    public ObservationMessage(Long customerId, List<String> objectIds, Position position) {
        this.customerId = customerId;
        this.objectIds = objectIds;
        this.sensorData = position;
    }

    @Override
    public Long getShardingKey() {
        // Long.hashCode folds the high 32 bits into the low 32, so customer id 5 gives shard key
        // 5; a null customerId throws here, which validate rejects earlier.
        return Long.valueOf(customerId.hashCode());
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();

        if(this.customerId == null) {
            throw new ValidationException("customerId is required");
        }
    }

}
