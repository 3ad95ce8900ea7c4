/*
 * Base message for alarm-center connection traffic, sharded by the customer's id so one customer's
 * messages share a shard.
 */
package no.fenreza.cloud.protocol.alarmcenterconnection;

import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class AlarmCenterConnectionMessage extends ProtocolMessage {

    public MinimalDomainObject customer;

    @Override
    public Long getShardingKey() {
        return customer.id;
    }
}
