/*
 * Maps each partition key to a fixed shard, so every message with the same key lands on the same
 * shard, and a null key is refused with MissingShardingKeyException.
 */
package no.fenreza.cloud.mediator.policies;

import no.fenreza.cloud.mediator.api.DistributionPolicy;
import no.fenreza.cloud.mediator.exceptions.MissingShardingKeyException;

public class StatefulDistributionPolicy implements DistributionPolicy {
	private int numberOfShards;
	
	public StatefulDistributionPolicy(int numberOfShards) {
		this.numberOfShards = numberOfShards;
	}

	public StatefulDistributionPolicy() {
	}

	public void setNumberOfShards(int numberOfShards) {
		this.numberOfShards = numberOfShards;
	}

	public int getNumberOfShards() {
		return numberOfShards;
	}

	public int calculateShardIndex(Long partitionKey) throws MissingShardingKeyException {
		if (partitionKey == null) {
			throw new MissingShardingKeyException("No sharding key for "
					+ "StatefulDistributionPolicy");
		}
		
		// numberOfShards must be positive, or % throws ArithmeticException, and the no-argument
		// constructor leaves it 0. Math.abs folds a negative remainder into range, e.g. -3 becomes
		// 3 with 4 shards.
		return Math.abs(partitionKey.hashCode() % numberOfShards);
	}

	public void changeNrQueues(int nrShards) {
		setNumberOfShards(nrShards);
	}
}
