package no.fenreza.cloud.mediator.api;

import java.util.List;

import no.fenreza.lib.data.DataHandle;

/**
 * Interface to implement a custom LoadBalancingPolicy strategy to select which messageShards should be activated by the service instance.  
 */
public interface LoadBalancingPolicy {

  /**
   * Method which will determine which shards (tenants belonging to the shards) should be activated (created/maintained) in the given service instance
   * @param serviceInfo contains service instance metadata
   * @param dataHandle contains strategy parameters
   * @return list of shard identifiers
   */
  List<String> getInstanceShards(ServiceInfo serviceInfo, DataHandle dataHandle);
  
}
