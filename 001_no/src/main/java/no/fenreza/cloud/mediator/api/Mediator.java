package no.fenreza.cloud.mediator.api;

import no.fenreza.cloud.mediator.exceptions.MessageNotHandledException;
import no.fenreza.cloud.mediator.impl.ServiceStatistics;
import no.fenreza.lib.data.DataHandle;

/**
 * Every mediator is also a client, so a running service can send with the same object.
 */
public interface Mediator extends MediatorClient {

  /**
   * Callbacks a service supplies to startMediator to follow the mediator's lifecycle and receive
   * messages.
   */
  interface MediatorListener {
    boolean onMediatorReady();
    void onMediatorHalted();
    /**
     * Throwing MessageNotHandledException signals that this envelope was not handled.
     */
    void onMessage(Envelope envelope) throws MessageNotHandledException;   
  }
  
  /**
   * Initialize a new Service.
   * 
   * @param config data-handle holding the configuration of the service to start or connect to.
   * @param serviceRegistry bridge to the service register database
   * @param statistics service statistics.  
   * @throws Exception if initialization fails
   */
  void initService(DataHandle config, ServiceRegistry serviceRegistry, ServiceStatistics statistics) throws Exception;
  
  /**
   * Starts the mediator using shards assigned during initialization, providing a MediatorListener implementation for handling incomming messages.
   * @param mediatorListener the implementation of the class for MediatorListener
   */
  void startMediator(MediatorListener mediatorListener);
  
  /**
   * When service is initiated and ready for user requests
   */
  public void serviceReady();
  
  /**
   * Method that will stop the service.
   */
  public void stopService();
  
  /**
   * Get the current DistributionPolicy used by the service, which mandates which shards are receiving messages, given a sharding key
   * @return the distribution policy
   */
  DistributionPolicy getDistributionPolicy();

  /**
   * Get the service info, which is a facade which has access to all metadata and configuration related to the service.
   * @return the used service info
   */
  ServiceInfo getService();


  /**
   * Check if service is responsible for a given sharding key
   * @param shardingKey given
   * @return true if service should process a request for this sharding key
   */
  boolean belongsToMe(Long shardingKey);
  
  /**
   * @return current internal service state (like running, starting, stopping etc) 
   */
  int getCurrentState();
  
  /**
   * @param state given
   * @return true if service is in given state
   */
  boolean isInState(int state);
  
  
}
