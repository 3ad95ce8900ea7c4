/*
 * Maps a partition key to a shard index by taking its hash modulo the configured shard count, and
 * sends null keys to shard 0.
 */
package no.fenreza.cloud.mediator.test;

import no.fenreza.cloud.mediator.api.DistributionPolicy;

public class TestDistributionPolicy implements DistributionPolicy {
    private int numberOfShards;

    @Override
    public void setNumberOfShards(int nrShards) {
        this.numberOfShards = nrShards;
    }

    @Override
    public int getNumberOfShards() {
        return this.numberOfShards;
    }

    @Override
    public int calculateShardIndex(Long partitionKey) {
        if (partitionKey == null)	return 0;
        // With key 10 and 3 shards, 10 % 3 = 1, so the result is shard 1. Math.abs turns a
        // negative remainder into a valid index. A shard count of 0 throws ArithmeticException.
        return Math.abs(partitionKey.hashCode() % numberOfShards);
    }

}
