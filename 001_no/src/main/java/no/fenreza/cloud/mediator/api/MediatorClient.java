package no.fenreza.cloud.mediator.api;

import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;

/**
 * Interface for a client to be used to communicate (only) with services, means a Mediator must already be initialized.
 */
public interface MediatorClient {

  /**
   * Set the local service name
   * @param serviceName the local service name
   */
  void setServiceName(String serviceName);

  /**
   * Return the current serviceId that is used for local instance 
   * @return the service id
   */
  String getServiceId();

  /**
   * Sets the id that getServiceId returns for the local instance, replacing whatever id it held
   * before.
   */
  void setServiceId(String serviceId);
  
  /**
   * @return the service name
   */
  String getServiceName();
  
  /**
   * Set a given ServiceRegistry to be used by this mediator
   * @param serviceRegistry the service register to use
   */
  void setServiceRegistry(ServiceRegistry serviceRegistry);

  /**
   * Send a message to a service. ServiceRegistry is queried to find the service. Shard is then calculated to find the correct receiver instance.
   * @param serviceName String with service name.
   * @param shardingKey Long a value to identify a shard 
   * @param envelope to be sent.
   */
  void send(String serviceName, Long shardingKey, Envelope envelope) throws MessageNotSentException;
  
}
