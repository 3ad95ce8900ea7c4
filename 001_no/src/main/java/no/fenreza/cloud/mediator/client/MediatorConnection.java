package no.fenreza.cloud.mediator.client;

import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;

/**
 * Handles communication with a channel to send messages
 *
 */
public interface MediatorConnection {

  /**
   * Initializes the channel
   * 
   * @throws Exception
   */
  public void initConnection(ServiceInfo service) throws Exception;

  /**
   * Closes the connection
   */
  public void closeConnection();

  /**
   * Sends data on the specified shard
   * 
   * @param data the payload
   * @param shardIdx the index of the shard
   * @throws MessageNotSentException
   */
  public void send(byte[] data, int shardIdx) throws MessageNotSentException;

  /**
   * Sends data on the specified shard
   * 
   * @param data the payload
   * @param shardName the name of the shard
   * @throws MessageNotSentException
   */
  public void send(byte[] data, String shardName) throws MessageNotSentException;

  /**
   * get the service info
   * 
   */
  public ServiceInfo getServiceInfo();


}
