package no.fenreza.cloud.mediator.api;

import no.fenreza.cloud.mediator.exceptions.MissingShardingKeyException;

/**
 * Interface to implement a custom DistributionPolicy to control which shards are receiving messages, given a sharding key.
 */
public interface DistributionPolicy {

  /**
   * Value for shardIndex when the message should be multicasted to all shards
   */
  public static final int MULTICAST = -1;

  /**
   * Set the number of shards the service is expected to have
   * @param numberOfShards the number of shards
   */
  void setNumberOfShards(int numberOfShards);

  /**
   * Get the number of shards the service expected to have
   * @return the number of shards
   */
  int getNumberOfShards();

  /**
   * Get the shard index to a given shardingKey, from 0 up to numberOfShards-1. Use MULTICAST for multicast the message to all shards.
   * @param shardingKey usually the customer or client identifier
   * @return the shard index
   * @throws MissingShardingKeyException if no shardingKey is set
   */
  int calculateShardIndex(Long shardingKey) throws MissingShardingKeyException;

}
