package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetProperty;
import no.fenreza.findit.domain.Position;

/**
 * History store for asset properties and observations.
 */
public interface HistoryDatabaseService {

	void addPropertyHistory(Asset asset, List<AssetProperty> properties, Date start, Date end, Long customerId);

	void addToAssetHistory(String type, Asset asset, Position pos, String observationType, Map<String, String> props,
			List<?> list, Map<String, String> aggvalues, Date time, Long customerId);

	Map<String, Object> getAssetProperties(List<Long> assetId, String name, Date from, Date to, String timeScale,
			Double dwell, Map<String, String> options);

	/**
	 * The port is passed as a String here, unlike the int port in
	 * EventHistoryServiceImpl.configure.
	 */
	void configure(String cassandraKeySpace, String propertyHistoryRoot, String cassandraNodeAddress,
			String cassandraPort, int i);

	Map<String, Object> getAssetObservations(List<Long> assetId, Date from, Date to, Map<String, String> options);

	AssetHistory getAssetObservation(Long assetId, Date time, Map<String, String> p);

	/**
	 * greaterThan is passed as a String.
	 */
	long count(List<Long> assetIds, String propertyName, Date from, Date to, String greaterThan);

	void close();

}
