/*
 * Holds the event type and the service and instance names that the registries pass to listeners;
 * the names are set in the constructor or later through the setters.
 */
package no.fenreza.cloud.mediator.impl;

import no.fenreza.cloud.mediator.api.ServiceEvent;

public class ServiceEventImpl implements ServiceEvent {

	private ServiceEvent.EventType type;

	private String serviceName;

	private String instanceName;

	/**
	 * This constructor leaves both names null until the setters are called.
	 */
	public ServiceEventImpl(EventType eventType) {
		this.type = eventType;
	}

	public ServiceEventImpl(EventType eventType, String serviceName, String instanceName) {
		this.type = eventType;
		this.serviceName = serviceName;
		this.instanceName = instanceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	@Override
	public EventType getEventType() {
		return type;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public String getServiceInstance() {
		return instanceName;
	}
}
