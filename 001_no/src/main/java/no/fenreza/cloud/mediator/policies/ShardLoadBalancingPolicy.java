/*
 * Chooses the shards this instance consumes. It ranks every listed instance by the hash of its
 * name and then deals the shards round-robin by that rank, so instances that see the same list
 * split the shards between them.
 */
package no.fenreza.cloud.mediator.policies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.fenreza.cloud.mediator.api.LoadBalancingPolicy;
import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.lib.data.DataHandle;

public class ShardLoadBalancingPolicy implements LoadBalancingPolicy {
	/**
	 * Distribute the shards between all available instances.
	 */
	public List<String> getInstanceShards(ServiceInfo instance, DataHandle clients) {
		List<String> instancesNames = new ArrayList<String>();
		while(clients.hasNode())
		{
			// An entry without an instance field counts as the empty name.
			instancesNames.add(clients.getString("instance", ""));
			clients.nextNode();
		}
		
		List<Integer> hashes = new ArrayList<>();
		int myHash = instance.getInstanceName().hashCode();
		for(int i = 0; i < instancesNames.size(); i++)
			hashes.add(instancesNames.get(i).hashCode());
		
		Collections.sort(hashes);

		// The rank is the number of hashes sorted before the first match of this instance's own
		// hash.
		int myInstanceNumber = 0;
		for (int x : hashes)
		{
			if (x == myHash)
				break;
			myInstanceNumber++;
		}
		assert myInstanceNumber < clients.totalNodes() : "Strange Error which means that my instance number was not among the list of all instances.";
	
		List<String> newShards = new ArrayList<String>();
		// For example, with 3 nodes, rank 1 and 8 shards, this yields shards 1, 4 and 7.
		for (int i=myInstanceNumber; i < instance.getShardSize(); i+= clients.totalNodes())
			newShards.add(instance.getShardName(i));
		
		return newShards;
	}
}
