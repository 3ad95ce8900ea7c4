/*
 * Ignores the key and spreads messages round-robin over the shards, using a counter kept in the
 * instance.
 */
package no.fenreza.cloud.mediator.policies;

import no.fenreza.cloud.mediator.api.DistributionPolicy;

public class StatelessDistributionPolicy implements DistributionPolicy {
	private int numberOfShards;
	private int currentShard;

	public StatelessDistributionPolicy(int numberOfShards) {
		this.numberOfShards = numberOfShards;
	}

	public StatelessDistributionPolicy() {
	}

	public void setNumberOfShards(int numberOfShards) {
		this.numberOfShards = numberOfShards;
	}

	public int getNumberOfShards() {
		return numberOfShards;
	}

	public int calculateShardIndex(Long partitionKey) {
		// The counter advances before it is read, so with 3 shards successive calls return 1, 2,
		// 0, 1, and so on.
		currentShard++;
		if (currentShard >= numberOfShards)
			currentShard = 0;
		
		return currentShard;
	}

}
