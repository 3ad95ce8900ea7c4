package no.fenreza.cloud.mediator.client;

import no.fenreza.cloud.mediator.api.ServiceInfo;

/**
 * Handles communication with one service channels to send messages
 *
 */
public abstract class MediatorConnectionImpl implements MediatorConnection {

  /**
   * This stays null until a subclass assigns it; send logs "-" then.
   */
  protected ServiceInfo service = null;


  @Override
  public ServiceInfo getServiceInfo() {
    return service;
  }

}
