package no.fenreza.cloud.mediatorprotocol;

import com.google.gson.Gson;

/**
 * This interface must be implemented by all messages that will be sent through
 * mediator.
 * 
 * It is similar to ProtocolMessage, but lacks fromJson methods and init()
 */
public interface MediatorMessage {


    /**
     * Get the gson.
     *
     * @return the registered gson for an instance of this class.
     */
    public abstract Gson getGson();

    /**
     * Get the sharding key for this message instance
     *
     * @return the sharding key
     */
    public abstract Long getShardingKey();

    /**
     * Validate this message.
     *
     * @throws ValidationException
     */
    public abstract void validate()
            throws ValidationException;

    
}
