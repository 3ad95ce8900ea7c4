/*
 * Common base for requests to run a command, with a data map, on behalf of a customer and a user.
 * Validation rejects a missing customer, and the shard key reads that customer's id.
 */
package no.fenreza.cloud.protocol.filterstore;

import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;
import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;

public abstract class AbstractDeviceCommandRequestMessage extends ProtocolMessage {
    public MinimalDomainObject customer;
    public MinimalDomainObject user;
    public String command;
    public Map<String, String> data;

    @Override
    public void validate() throws ValidationException {
        // Parent checks run first, so their failures take precedence over the customer check.
        super.validate();

        if(this.customer == null) {
            throw new ValidationException("customer missing");
        }
    }

    @Override
    public Long getShardingKey() {
        return customer.getId();
    }
}
