package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;
import no.fenreza.cloud.protocol.ProtocolMessage;

/**
 * Base of the messages sent on the actions port. Sharded by customer.
 */
public abstract class ActionsMessage extends ProtocolMessage {

    public Long customerId;
    /**
     * Full class name of the message, set by the sender.
     */
    public String actionName;

    public ActionsMessage() {
    }

    public ActionsMessage(Long customerId) {
        this.customerId = customerId;
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (customerId == null) throw new ValidationException("customerId is required");
    }

    @Override
    public Long getShardingKey() {
        return customerId;
    }
}
