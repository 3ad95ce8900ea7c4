/*
 * Declares the creation methods that DomainFactory forwards to, one or more per kind of domain
 * entity, so the concrete entity classes are chosen by whichever implementation DomainFactory
 * loads by name. An implementation needs an accessible no-argument constructor for that reflective
 * loading. Some parameters are filled by DomainFactory rather than its callers, such as the
 * carrier on several position methods.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.Map;

import no.fenreza.security.Address;

/**
 * Factory for all domain entities.
 */
public interface DomainFactoryProvider {

	Customer createCustomer(FinditUser accountOwner, String customerName, Address accountAddress);

	Address createAddress(String name, String country, String address1, String address2, String stateProvince, String city, String postalCode);

	FinditUser createUser(String username, String password, String emailAddress, Customer customer);

	/**
	 * Creates a rule with the provided text and description.
	 */
	Rule createRule(String description, String ruleText, Customer owner);
	
	Asset createAsset(String name, String description, Customer owner, AssetType assetType);

	/**
	 * Variant with a PositionProvider; DomainFactory forwards only to the four-argument form.
	 */
	Asset createAsset(String name, String description, Customer owner, AssetType assetType, PositionProvider positionProvider);

	// POSITION
	
	Position createPosition(Double latitude, Double longitude, Double accuracy, Double speed, Date timeStamp, Carrier carrier);
	
	AssetType createAssetType(String name, String description, Customer owner);
	
	SensorDevice createSensorDevice(String name, String description, String uuid, String sensorDeviceType, Customer customer, String criteria);
	
	AccessToken createAccessToken(Date expiration, String command, FinditUser user);
	
	AssetRecord createAssetRecord(String name, String description, Customer owner, Asset asset, Date fromTime, Date toTime);
	
	AssetGroup createAssetGroup(String name, String description, Customer owner);

	Location createLocation(String name, String description, Customer owner, Position position, Double radius);

	RuleCache createRuleCache(Customer owner, byte[] cache);
	
	AccessToken createAccessToken(Date expiration, String command, Long customerId);

	/**
	 * Full position form with validity flag, carrier and extra properties. DomainFactory calls it
	 * with Carrier.UNKNOWN unless its caller passes a carrier.
	 */
	Position createPosition(Double latitude, Double longitude, Double accuracy, Double speed, Date timeStamp, Boolean valid,
			Carrier carrier, Map<String, String> props);
	
	/**
	 * Returns the concrete ServiceProviderImpl; DomainFactory hands it out as a ServiceProvider.
	 */
	ServiceProviderImpl createServiceProvider(FinditUser administrator, String providerName, Address address);
	
	/**
	 * Billing logs can be recorded against a Customer or a ServiceProvider; only the customer form
	 * has a variant without text.
	 */
	BillingLog createBillingLog(BillingLogAction action, Customer customer, String uuid);

	BillingLog createBillingLog(BillingLogAction action, Customer customer, String uuid, String text);

	BillingLog createBillingLog(BillingLogAction action, ServiceProvider provider, String uuid, String text);

	Beacon createBeacon(String beaconCode, Double modifier, Customer owner);

	IndoorLocation createIndoorLocation(String name, String description, Customer owner, String locationId, String parentLocationId);

	/**
	 * Indoor counterpart of createPosition, built from x, y and an IndoorLocation, with the
	 * carrier passed explicitly.
	 */
	Position createPosition(Double x, Double y, IndoorLocation indoorLocation, Double accuracy, Date timeStamp, Carrier carrier);


}
