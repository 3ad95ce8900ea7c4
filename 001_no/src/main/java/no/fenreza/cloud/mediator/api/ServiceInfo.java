package no.fenreza.cloud.mediator.api;

import java.util.List;

import no.fenreza.cloud.mediator.client.MediatorConnection;

/**
 * Interface to ServiceInfo, meaning a handle to service configuration, metadata and info about contained shards
 */
public interface ServiceInfo {

  /**
   * Set a custom service property
   * @param key name of property
   * @param value value of property
   * @return this instance
   */
  ServiceInfo setProperty(String key, String value);

  /**
   * Set a custom service property
   * @param key name of property
   * @param values values for property
   * @return this instance
   */
  ServiceInfo setProperty(String key, List<String> values);

  
  /**
   * Get a String property from service metadata 
   * @param property given
   * @return the String service property
   */
  String getProperty(String property);


  /**
   * Get a property from service metadata, given a default value if not set 
   * @param property given
   * @param defaultValue for property
   * @return the service property or the default value
   */
  String getProperty(String property, String defaultValue);
  
  /**
   * Get service name from service metadata
   * @return service name
   */
  String getServiceName();
  
  /**
   * Get service version from service metadata
   * @return version
   */
  String getVersion();
  
  /**
   * Get instance name
   * @return instance name
   */
  String getInstanceName();

  /**
   * Manually set the instance name
   * @param instanceName given name
   */
  void setInstanceName(String instanceName);

  /**
   * Manually take a new generated instance name
   */
  void takeNewInstanceName();
  
  
  /**
   * Get the expected number of shards in this service
   * @return the number of shards
   */
  int getShardSize();
  
  /**
   * Get the list of full shard names owned by this service instance 
   * @return the list of shard names
   */
  List<String> getShardNames();

  /**
   * Get a shard name, given index.
   * @param index 0..n
   * @return the shard name
   */
  String getShardName(int index);
  
  /**
   * Get the tenants owned bt this service
   * @return list of tenant names
   */
  List<String> getShards();
  
  /**
   * Set the tenants owned by this service
   * @param tenants given tenant names
   */
  void setShards(List<String> tenants);
  
  /**
   * Create an instance of ServiceRegistry
   * 
   * @return a ServiceRegistry instance
   * @throws Exception if instantiation fails
   */
  ServiceRegistry createServiceRegistry() throws Exception;

  
  /**
   * Create an instance of DistributionPolicy
   * 
   * @return a DistributionPolicy instance or null if not defined in config
   * @throws Exception if instantiation fails 
   */
  DistributionPolicy createDistributionPolicy() throws Exception;
  
  /**
   * Create an instance of LoadBalancingPolicy
   * 
   * @return a LoadBalancingPolicy instance or null if not defined in config
   * @throws Exception if instantiation fails
   */
  LoadBalancingPolicy createLoadBalancingPolicy() throws Exception;
  
  /**
   * Create an instance of MediatorConnection
   * 
   * @return a MediatorConnection instance or null if not defined in config
   * @throws Exception if instantiation fails
   */
  MediatorConnection createMediatorConnection() throws Exception;
  
  /**
   * @return content of message-meta json file (as read from classpath in resources)
   */
  String getMessageMetaFile();
  
  /**
   * Return the current service instance state (like running, starting, stopping etc). See values in ServiceStates.
   * @return the state
   */
  int getState();

  /**
   * Return the name of the current service instance state (like running, starting, stopping etc). See values in ServiceStates.
   * @return the state name
   */
  String getStateName();

  
  /**
   * Update service state
   * @param state new state
   * @param stateName name of state
   */
  void setState(int state, String stateName);

 

}
