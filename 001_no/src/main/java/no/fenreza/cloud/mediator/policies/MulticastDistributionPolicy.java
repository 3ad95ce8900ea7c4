/*
 * Distribution policy whose shard index is always the MULTICAST constant, whatever the key, and
 * whose getNumberOfShards always reports 0.
 */
package no.fenreza.cloud.mediator.policies;

import no.fenreza.cloud.mediator.api.DistributionPolicy;
import no.fenreza.cloud.mediator.exceptions.MissingShardingKeyException;

public class MulticastDistributionPolicy implements DistributionPolicy {
	private int numberOfShards=0;

	public void setNumberOfShards(int nrShards) {
	}

	public int getNumberOfShards() {
		return numberOfShards;
	}

	/**
	 * Returns MULTICAST for every key, null included.
	 */
	public int calculateShardIndex(Long partitionKey) throws MissingShardingKeyException {
		return MULTICAST;
	}

}
