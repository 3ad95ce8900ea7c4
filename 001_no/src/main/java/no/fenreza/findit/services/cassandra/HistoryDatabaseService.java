/*
 * Declares a store for asset history. Writers record asset observations with position, source
 * details and data, or changed property values, each with a time and a ttl. Readers fetch
 * observations over a window, a single observation at a given time, property values filtered by an
 * operator and value, and row counts. All reads are keyed by asset ids and a from–to range.
 */
package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetProperty;
import no.fenreza.findit.domain.Position;

public interface HistoryDatabaseService {

	void addPropertyHistory(Asset asset, List<AssetProperty> changedAssetProperties, Date timeStamp, Date receptionTime, Long ttl);

	void addToAssetHistory(String event, Asset asset, Position assetPosition, String sourceType, Map<String, String> sourceInfo,
			List<?> data, Map<String, String> properties, Date timestamp, Long ttl);

	Map<String, Object> getAssetProperties(List<Long> assetIds, String typePropertyIdentifier, Date from, Date to, String operator,
			Double value, Map<String, String> properties);

	/**
	 * Keyspace, asset and property history table names, then one contact node and its port.
	 */
	void configure(String keyspace, String assetHistoryName, String propertyHistoryName,
			String cassandraNode, int cassandraPort);

	Map<String, Object> getAssetObservations(List<Long> assetId, Date from, Date to, Map<String, String> options);

	AssetHistory getAssetObservation(Long assetId, Date time, Map<String, String> p);

	/**
	 * Counts rows of tableName; a null typePropertyIdentifier counts every property type.
	 */
	long count(List<Long> assetIds, String typePropertyIdentifier, Date from, Date to, String tableName);

	void close();

}
