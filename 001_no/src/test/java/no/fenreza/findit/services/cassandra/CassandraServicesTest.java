/*
 * Exercises the Cassandra-backed services directly: device history, asset and property history,
 * event history, message statistics and the activity log. Each test writes through a service from
 * ServiceFactory, then polls a read with await until rows appear. A random customer id per test
 * instance, and a window of one hour around now, keep rows from earlier runs on the same server
 * out of the results.
 */
package no.fenreza.findit.services.cassandra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.Supplier;

import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.AssetProperty;
import no.fenreza.findit.domain.AssetPropertyImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.util.TinyDomainObject;

import org.junit.Test;

/**
 * The Cassandra services as ServiceFactory hands them out, configured from findit.properties,
 * against the server that bin/start-cassandra.sh starts on 127.0.0.1:9042. Writes are
 * asynchronous, so each read is retried for a while.
 */
public class CassandraServicesTest
{
	/**
	 * Shared by all instances and used only to pick customer ids.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Draws an id between 1000000 and 1999999 for each instance, so rows left by earlier runs are
	 * unlikely to match.
	 */
	private final long customerId = 1000000 + RANDOM.nextInt(1000000);
	private final Date from = new Date(System.currentTimeMillis() - 3600000L);
	private final Date to = new Date(System.currentTimeMillis() + 3600000L);

	/**
	 * Reads up to 101 times, 100 ms apart (about 10 seconds), stopping once done holds. It returns
	 * the last value even when done never held, so the assertions that follow report the failure.
	 */
	private static <T> T await(Supplier<T> read, Predicate<T> done) throws InterruptedException
	{
		T value = read.get();
		for (int i = 0; i < 100 && !done.test(value); i++)
		{
			Thread.sleep(100);
			value = read.get();
		}
		return value;
	}

	/**
	 * A valid position stamped now, so it falls between from and to.
	 */
	private static PositionImpl position(double latitude, double longitude)
	{
		PositionImpl p = new PositionImpl();
		p.setTimeStamp(new Date());
		p.setLatitude(latitude);
		p.setLongitude(longitude);
		p.setValid(true);
		return p;
	}

	@Test
	public void observationOfDeviceThatKeepsHistoryLeavesDeviceHistoryRow() throws Exception
	{
		// Both devices share a device history TTL of 3600 seconds; the ttl assertion below expects
		// the expiry to lie about an hour ahead.
		SensorDeviceConfigurationImpl configuration = new SensorDeviceConfigurationImpl();
		configuration.setDeviceHistoryTTL(3600L);
		// Here the device id equals the customer id; the other device uses customerId + 1 for
		// both.
		SensorDeviceImpl device = new SensorDeviceImpl(customerId, new CustomerImpl(customerId));
		device.setSensorDeviceConfiguration(configuration);
		// A device of another customer, asked for in the same read, is left out.
		long otherId = customerId + 1;
		SensorDeviceImpl otherCustomersDevice = new SensorDeviceImpl(otherId, new CustomerImpl(otherId));
		otherCustomersDevice.setSensorDeviceConfiguration(configuration);

		DeviceHistoryService service = ServiceFactory.createDeviceHistoryService();
		service.addObservation(otherCustomersDevice, position(1, 1));
		service.addObservation(device, position(59.91, 10.75));
		// Waiting for the other customer's row first means it is already stored before the
		// combined read, so its absence there comes from the customer filter and not from timing.
		await(() -> service.getDeviceHistory(Collections.singletonList(otherId), otherId, from, to, new HashMap<>()), l -> !l.isEmpty());

		// Both customer ids are passed, but customerId is the one asked for, so exactly one row is
		// expected.
		List<DeviceHistory> rows = await(() -> service.getDeviceHistory(Arrays.asList(customerId, otherId), customerId, from, to,
				new HashMap<>()), l -> !l.isEmpty());
		assertEquals(1, rows.size());
		assertEquals(Long.valueOf(customerId), rows.get(0).getCustomerId());
		// The stored data should contain the device's latitude, 59.91; the assertion message shows
		// the data if it does not.
		assertTrue(rows.get(0).getData(), rows.get(0).getData().contains("59.91"));
		// The ttl column holds the expiry time: now plus the configuration's TTL in seconds.
		assertTrue(rows.get(0).getTtl().getTime() > System.currentTimeMillis() + 3500000L);
	}

	@Test
	public void assetObservationLeavesAssetAndPropertyHistoryRows() throws Exception
	{
		// The asset's id is the customer id, and its single temperature property holds 21.5.
		AssetImpl asset = new AssetImpl(customerId);
		asset.setName("container");
		asset.setOwner(new CustomerImpl(customerId));
		AssetPropertyImpl temperature = new AssetPropertyImpl();
		temperature.setName("Temperature");
		temperature.setTypePropertyIdentifier("temperature");
		temperature.setNumberValue(21.5);
		Map<String, String> sourceInfo = new HashMap<>();
		// The source id is given as the string "7" in sourceInfo and is expected back as Long 7.
		sourceInfo.put("id", "7");

		PositionImpl observation = position(59.91, 10.75);

		HistoryDatabaseService service = ServiceFactory.createHistoryDatabaseService();
		service.addToAssetHistory("observation", asset, observation, "device", sourceInfo, Arrays.asList(observation),
				new HashMap<>(), new Date(), null);
		// Property history is written by a separate call from the asset history row above it.
		service.addPropertyHistory(asset, Arrays.<AssetProperty>asList(temperature), new Date(), new Date(), null);

		List<Long> ids = Collections.singletonList(customerId);
		// The result is a map whose list entry holds the rows; the wait ends once that list is
		// non-empty.
		Map<String, Object> assets = await(() -> service.getAssetObservations(ids, from, to, new HashMap<>()),
				m -> !((List<?>) m.get("list")).isEmpty());
		AssetHistory ah = (AssetHistory) ((List<?>) assets.get("list")).get(0);
		assertEquals("observation", ah.getEvent());
		assertEquals(Long.valueOf(7), ah.getSourceId());
		assertEquals(Long.valueOf(customerId), ah.getCustomerId());
		assertTrue(ah.getJsonData(), ah.getJsonData().contains("10.75"));

		Map<String, Object> properties = await(() -> service.getAssetProperties(ids, "temperature", from, to, null, null,
				new HashMap<>()), m -> !((List<?>) m.get("list")).isEmpty());
		PropertyHistory ph = (PropertyHistory) ((List<?>) properties.get("list")).get(0);
		assertEquals(Double.valueOf(21.5), ph.getValue());
		// count holds a Long, hence the comparison with 1L.
		assertEquals(1L, properties.get("count"));
		// "*" means every property type, in the count as in the list.
		assertEquals(1L, service.getAssetProperties(ids, "*", from, to, null, null, new HashMap<>()).get("count"));

		// A single observation can be fetched back by the customer and the exact timestamp of the
		// row found above.
		assertEquals("observation", service.getAssetObservation(customerId, ah.getTimestamp(), new HashMap<>()).getEvent());
	}

	@Test
	public void registeredEventIsFoundWithinTheDefaultDayBeforeNow() throws Exception
	{
		EventHistoryService service = ServiceFactory.createEventHistoryService();
		// The event is registered at now, inside the day before now that the null bounds below are
		// expected to read.
		service.registerEvent(new Event("alarm", "key", 3L, customerId, new Date(), customerId, "Asset", null, null, null, null));

		// Every bound and filter after the customer list is null, and the event registered just
		// above is expected to be found.
		List<Event> events = await(() -> service.getEvents(Collections.singletonList(customerId), null, null, null, null,
				null, null, null), l -> !l.isEmpty());
		assertEquals(1, events.size());
		assertEquals("alarm", events.get(0).getEvent());
	}

	@Test
	public void messageReceivedCounterGoesUpPerHour() throws Exception
	{
		StatisticsCQLService service = ServiceFactory.createStatisticsServiceNoSQL();
		Date now = new Date();
		Date hourBefore = new Date(now.getTime() - 3600000L);
		// Two events at now and one exactly an hour earlier land in two different hourly buckets.
		service.registerEvent(now, "messageReceived", 0L, customerId);
		service.registerEvent(now, "messageReceived", 0L, customerId);
		service.registerEvent(hourBefore, "messageReceived", 0L, customerId);

		// The cast unboxes the awaited count, and the poll stops once all three events are
		// counted.
		assertEquals(3, (long) await(() -> service.fetchEventCount(hourBefore, now, "messageReceived", 0L, customerId),
				n -> n == 3));
		// One count per hour, oldest first.
		List<Count> counts = service.fetchEventCounts(hourBefore, now, "messageReceived", 0L, customerId);
		// The buckets come oldest first: 1 for the hour before, 2 for now.
		assertEquals(2, counts.size());
		assertEquals(1, counts.get(0).getCount());
		assertEquals(2, counts.get(1).getCount());
	}

	@Test
	public void deviceCommandLogLeavesActivityLogRow() throws Exception
	{
		long providerId = 3;
		// The device is passed as a TinyDomainObject whose id is the customer id and whose data
		// includes tracker, which the log row's data should contain.
		TinyDomainObject device = new TinyDomainObject(SensorDeviceImpl.class, customerId, "r" + customerId, "tracker");

		ActivityLogService service = ServiceFactory.createActivityLogService();
		// An empty list of further objects is passed, and reboot becomes the row's single
		// argument.
		service.log(customerId, providerId, null, device, new ArrayList<>(), ActivityLogKey.DEVICE_COMMAND_SENT, "reboot");

		List<ActivityLogItem> rows = await(() -> service.getActivityLogs(customerId, providerId, from, to,
				ActivityLogKey.DEVICE_COMMAND_SENT.getKey(), new HashMap<>()), l -> !l.isEmpty());
		assertEquals(1, rows.size());
		ActivityLogItem item = rows.get(0);
		assertEquals(Long.valueOf(customerId), item.getObjectId());
		assertEquals(Collections.singletonList("reboot"), item.getArgs());
		// The row is expected at CUSTOMER level with log type INFO.
		assertEquals(HierarchyLevel.CUSTOMER, item.getHierarchyLevel());
		assertEquals(ActivityLogItemType.INFO, item.getLogType());
		assertTrue(item.getData(), item.getData().contains("tracker"));
		// Without bounds the last day up to now is read.
		assertEquals(1, service.getActivityLogs(customerId, providerId, null, null, ActivityLogKey.DEVICE_COMMAND_SENT.getKey(),
				new HashMap<>()).size());
	}
}
