package no.fenreza.cloud.mediator.api;

import no.fenreza.cloud.mediator.exceptions.ServiceConfigException;
import no.fenreza.lib.data.DataHandle;

/**
 * Registry of service instances and their configuration
 */
public interface ServiceRegistry {

	/**
	 * Key holding the service name in a service configuration.
	 */
	public static final String CONF_SERVICE_NAME = "name";
	public static final String CONF_SERVICE_VERSION = "version";

	/**
	 * Key holding the instance name that identifies one running copy of a service.
	 */
	public static final String PROP_INSTANCE_NAME = "instance";
	public static final String CONF_DEPLOYMENT_ID = "deployment";
	public static final String CONF_API_PORT = "api.port"; // port to be used by the websrvserver to be started

	/**
	 * Port value used when no api.port is given.
	 */
	public static final int CONF_API_PORT_DEFAULT = 9090; // this is the port exposed to listeners (other services)
	
	// number of shards planned to exist (out n shards, this instance owns a sublist of shards)
	public static final String CONF_SHARD_SIZE = "shardSize"; 
	
	// list of shard names persisted in key/value property
	public static final String PROP_SHARDS = "shards";
	
	// property keys for ServiceRegistry
	public static final String CONF_SERVICEREG = "serviceRegister.className";
	
	// Time to live before removing service (if no refresh from service health check)
	public static final String SERVICE_REGISTER_TTL = "serviceRegister.ttl";
	
	// property keys for mediator 

	public static final String CONF_MEDIATOR = "mediator.className";
	/**
	 * Class name keys for pluggable parts. Each holds a fully qualified class to be instantiated.
	 */
	public static final String CONF_MEDIATOR_CLIENT = "mediatorClient.className";
	// property keys for DistributionPolicy
	public static final String CONF_DISTRIBUTION_POLICY = "mediator.distributionPolicy.className";
	/**
	 * Class name key for the LoadBalancingPolicy that picks this instance's shards.
	 */
	public static final String CONF_LOADBAL_POLICY = "mediator.loadBalancingPolicy.className";
	/**
	 * Class name key for the MediatorConnection implementation.
	 */
	public static final String CONF_MEDIATOR_CON = "mediator.mediatorConnection.className";
	/**
	 * Key naming the message metadata input resource.
	 */
	public static final String CONF_MEDIATOR_METAFILE = "mediator.messagesMetadata.inputMessage";

	// property keys for service state
	public static final String PROP_STATE_NAME = "state";
	/**
	 * Numeric state matching a ServiceStates constant, kept alongside the state name under
	 * PROP_STATE_NAME.
	 */
	public static final String PROP_STATE_ID = "stateId";
	/**
	 * Key for the time at which the current state became active.
	 */
	public static final String PROP_STATE_ACTIVE_TIME = "stateActiveTime";

	
	


	/**
	 * Register service with given configuration. 
	 * @param config configuration
	 */
	void addServiceInstance(DataHandle config) throws ServiceConfigException;
	
	/**
	 * Remove given service and instance, for instance used when service is stopped gracefully or when service records has expired
	 * @param serviceName given name
	 * @param instanceName given instance
	 */
	void removeServiceInstance(String serviceName, String instanceName);

	/**
	 * Update a registered service with given configuration    
	 * @param config configuration
	 * @param useOwnShards true if only own shards should be updated, false if update all
	 */
	void updateServiceInstance(DataHandle config, boolean useOwnShards);
	
	/**
	 * Set an existing service listener which will be notified on updates to this service
	 * @param serviceName given
	 * @param listener listener to be used
	 */
	void addServiceListener(String serviceName, ServiceListener listener);

	/**
	 * Remove a listener from this service
	 * @param serviceName given
	 * @param listener listener to be removed
	 */
	void removeServiceListener(String serviceName, ServiceListener listener);

	/**
	 * Get a handle to a registered service
	 * @param serviceName name
	 * @return the config data-handle
	 */
	DataHandle getServiceInstances(String serviceName);

	/**
	 * Get an instance of a registered service
	 * @param serviceName name
	 * @param instance name
	 * @return the data-handle holding instance config
	 */
	DataHandle getServiceInstance(String serviceName, String instance);
	
	
	/**
	 * Receives the registry's own configuration, separate from the per-service configs passed to
	 * the other methods.
	 */
	void init(DataHandle registryConfig);
	
}
