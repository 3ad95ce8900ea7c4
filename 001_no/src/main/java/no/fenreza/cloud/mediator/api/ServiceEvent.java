package no.fenreza.cloud.mediator.api;

/**
 * Service Event
 */
public interface ServiceEvent {

  /**
   * Kind of change to a service instance, passed to ServiceListener.onEvent.
   */
  enum EventType {
    INSTANCE_CREATED,
    INSTANCE_CHANGED,
    INSTANCE_DELETED
  }
  
  /**
   * Event type
   * @return the event type
   */
  EventType getEventType();
  
  /**
   * @return the service name of change
   */
  String getServiceName();

  /**
   * @return the instance name of change
   */
  String getServiceInstance();
  
  
}
