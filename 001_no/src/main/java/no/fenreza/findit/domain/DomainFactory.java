/*
 * Gives the rest of the code static creation methods for domain entities, and each method forwards
 * its arguments to one shared DomainFactoryProvider. The provider is found lazily: on the first
 * call, getDomainFactoryProvider loads the class named in PROVIDER_CLASS by reflection and keeps
 * one instance, unless setDomainFactoryProvider has already installed one. Some methods add to the
 * forwarded call: createRule sets the trigger-once flag afterwards, and the createPosition
 * overloads without a carrier supply Carrier.UNKNOWN.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.Map;

import no.fenreza.findit.FindItException;
import no.fenreza.security.Address;

/**
 * Factory for all domain entities. The actual creation is done by the DomainFactoryProvider.
 * 
 * @see DomainFactoryProvider
 */

public class DomainFactory {

	/**
	 * Loaded by reflection. The named class must implement DomainFactoryProvider and have an
	 * accessible no-argument constructor, or loadProvider throws.
	 */
	public static final String PROVIDER_CLASS = "no.fenreza.findit.domain.DomainFactoryProviderImpl";
	
	/**
	 * Shared by every create method; it is written and read under the class lock by the
	 * synchronized accessors.
	 */
	private static volatile DomainFactoryProvider PROVIDER = null;
	
	public static Beacon createBeacon(String beaconCode, Double modifier, Customer owner) {
		return getDomainFactoryProvider().createBeacon(beaconCode, modifier, owner);
	}
	
	public static ServiceProvider createServiceProvider(FinditUser administrator, String providerName, Address address) {
		return getDomainFactoryProvider().createServiceProvider(administrator, providerName, address);
	}
	
	public static Customer createCustomer(FinditUser accountOwner, String customerName, Address accountAddress) {
		return getDomainFactoryProvider().createCustomer(accountOwner, customerName, accountAddress);
	}
	
	public static FinditUser createUser(String username, String password, String emailAddress, Customer customer) {
		return getDomainFactoryProvider().createUser(username, password, emailAddress, customer);
	}

	public static Address createAddress(String name, String country, String address1, String address2, String stateProvince, String city, String postalCode) {
		return getDomainFactoryProvider().createAddress(name, country, address1, address2, stateProvince, city, postalCode);
	}
	
	/**
	 * The provider's createRule has no trigger-once parameter, so the flag is set afterwards. The
	 * cast requires the provider to return a RuleImpl, or a ClassCastException is thrown.
	 */
	public static Rule createRule(String description, String ruleText, Customer owner, boolean triggerOnce) {
		Rule rule = getDomainFactoryProvider().createRule(description, ruleText, owner);
		((RuleImpl) rule).setConfiguredOnce(triggerOnce);
		return rule;
	}

	/**
	 * Forwards to the provider's four-argument createAsset; the variant taking a PositionProvider
	 * is not offered by this class.
	 */
	public static Asset createAsset(String name, String description, Customer owner, AssetType assetType) {
		return getDomainFactoryProvider().createAsset(name, description, owner, assetType);
	}

	
	/**
	 * Outdoor position with no carrier given, recorded as Carrier.UNKNOWN.
	 */
	public static Position createPosition(Double latitude, Double longitude, Double accuracy, Double speed, Date timeStamp) {
		return getDomainFactoryProvider().createPosition(latitude, longitude, accuracy, speed, timeStamp, Carrier.UNKNOWN);
	}

	/**
	 * Indoor overload, using x, y and an IndoorLocation; the carrier is again Carrier.UNKNOWN.
	 */
	public static Position createPosition(Double x, Double y, IndoorLocation indoorLocation, Double accuracy, Date timeStamp) {
		return getDomainFactoryProvider().createPosition(x, y, indoorLocation, accuracy, timeStamp, Carrier.UNKNOWN);
	}

	/**
	 * Defaults the carrier to Carrier.UNKNOWN for positions that carry a validity flag and extra
	 * properties.
	 */
	public static Position createPosition(Double latitude, Double longitude, Double accuracy, Double speed, Date timeStamp, Boolean valid, Map<String, String> props) {
		return getDomainFactoryProvider().createPosition(latitude, longitude, accuracy, speed, timeStamp, valid, Carrier.UNKNOWN, props);
	}
	
	public static Position createPosition(Double latitude, Double longitude, Double accuracy, Double speed, Date timeStamp, Boolean valid, Carrier carrier, Map<String, String> props) {
		return getDomainFactoryProvider().createPosition(latitude, longitude, accuracy, speed, timeStamp, valid, carrier, props);
	}
	
	public static AssetType createAssetType(String name, String description, Customer owner) {
		return getDomainFactoryProvider().createAssetType(name, description, owner);
	}
	
	public static AssetRecord createAssetRecord(String name, String description, Customer owner, Asset asset, Date fromTime, Date toTime) {
		return getDomainFactoryProvider().createAssetRecord(name, description, owner, asset, fromTime, toTime);
	}
	
	public static SensorDevice createSensorDevice(String name, String description, String uuid, String sensorDeviceType, Customer customer, String criteria)
	{
		return getDomainFactoryProvider().createSensorDevice(name, description, uuid, sensorDeviceType, customer, criteria);
	}
	
	public static AccessToken createAccessToken(Date expiration, String command, FinditUser user) {
		return getDomainFactoryProvider().createAccessToken(expiration, command, user);
	}
	
	public static AccessToken createAccessToken(Date expiration, String command, Long customerId) {
		return getDomainFactoryProvider().createAccessToken(expiration, command, customerId);
	}

	public static AssetGroup createAssetGroup(String name, String description, Customer owner) {
		return getDomainFactoryProvider().createAssetGroup(name, description, owner);
	}

	public static Location createLocation(String name, String description, Customer owner, Position position, Double radius) {
		return getDomainFactoryProvider().createLocation(name, description, owner, position, radius);
	}

	public static IndoorLocation createIndoorLocation(String name, String description, Customer owner, String locationId, String parentLocationId) {
		return getDomainFactoryProvider().createIndoorLocation(name, description, owner, locationId, parentLocationId);
	}

	public static RuleCache createRuleCache(Customer owner, byte[] cache) {
		return getDomainFactoryProvider().createRuleCache(owner, cache);
	}
	
	public static BillingLog createBillingLog(BillingLogAction action, Customer customer, String uuid) {
		return getDomainFactoryProvider().createBillingLog(action, customer, uuid);
	}
	
	public static BillingLog createBillingLog(BillingLogAction action, Customer customer, String uuid, String text) {
		return getDomainFactoryProvider().createBillingLog(action, customer, uuid, text);
	}
	
	public static BillingLog createBillingLog(BillingLogAction action, ServiceProvider provider, String uuid, String text) {
		return getDomainFactoryProvider().createBillingLog(action, provider, uuid, text);
	}

	/**
	 * Lets same-package or subclass code install a provider; set before first use, it avoids the
	 * reflective load, and set later, it replaces the provider for every subsequent create call.
	 */
	protected synchronized static void setDomainFactoryProvider(DomainFactoryProvider provider) {
		PROVIDER = provider;
	}

	/**
	 * Returns the domain factory provider, loading the class named by
	 * {@link DomainFactory#PROVIDER_CLASS} on first use.
	 * 
	 * @return the factory instance
	 */
	static synchronized DomainFactoryProvider getDomainFactoryProvider() {
		// Synchronized, so concurrent first callers trigger only one load. loadProvider calls back
		// into setDomainFactoryProvider, which takes the same class lock re-entrantly.
		if (PROVIDER == null) {
			loadProvider();
		}
		return PROVIDER;
	}

	private static void loadProvider() {
		Class<DomainFactoryProvider> cls;
		try {
			// Unchecked cast: a class that does not implement DomainFactoryProvider fails only
			// when the new instance is passed to setDomainFactoryProvider, inside the try.
			cls = (Class<DomainFactoryProvider>) Class.forName(PROVIDER_CLASS);
			DomainFactory.setDomainFactoryProvider(cls.newInstance());
		} catch (Exception e) {
			// Any failure to find, instantiate or store the class is wrapped here; PROVIDER stays
			// null, so the next create call tries the load again.
			throw new FindItException("Factory implementation class " + PROVIDER_CLASS + " could not be set.", e);
		}
	}

}
