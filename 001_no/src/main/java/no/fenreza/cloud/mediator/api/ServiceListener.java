package no.fenreza.cloud.mediator.api;

/**
 * Interface for handling service events
 */
public interface ServiceListener {

	/**
	 * Handle service events
	 * @param serviceEvent event
	 */
	void onEvent(ServiceEvent serviceEvent);
	
}
