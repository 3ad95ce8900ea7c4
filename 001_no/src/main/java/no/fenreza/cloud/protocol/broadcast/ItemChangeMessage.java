/*
 * Broadcasts that one item of a customer was created, updated or deleted, with a time. Each action
 * maps to a lower-case key string, and messages are sharded by customer id.
 */
package no.fenreza.cloud.protocol.broadcast;

import java.util.Date;

import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class ItemChangeMessage extends ProtocolMessage {

    public enum ChangeAction {
        CREATE("create"),
        UPDATE("update"),
        DELETE("delete"),
        ;

        private final String key;

        private ChangeAction(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public MinimalDomainObject customer;

    public ItemChangeMessage.ChangeAction action;

    public MinimalDomainObject item;

    /**
     * Set to the construction time unless a sender overwrites it.
     */
    public Date time = new Date();

    @Override
    public Long getShardingKey() {
        return customer.id;
    }

}
