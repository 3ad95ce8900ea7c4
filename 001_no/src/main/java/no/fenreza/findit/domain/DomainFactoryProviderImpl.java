/*
 * Builds new, unsaved domain objects from plain arguments: each method creates the matching
 * implementation class, fills it through setters and returns it as its interface type. Most
 * methods only copy arguments, but account, rule and token creation first check their inputs and
 * throw FindItException. Customers and service providers each wrap a fresh BaseAccount that is
 * administered by the given user's BaseUser. createRule normalizes the rule text and pulls its
 * name out of the first quoted string. The customer-id token overload looks the customer up
 * through a DatabaseService and then delegates to the user overload.
 */
package no.fenreza.findit.domain;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import no.fenreza.findit.FindItException;
import no.fenreza.findit.services.DatabaseService;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.security.Address;
import no.fenreza.security.jpa.BaseAccount;
import no.fenreza.security.jpa.BaseAddress;
import no.fenreza.security.jpa.BaseUser;

public class DomainFactoryProviderImpl implements
		DomainFactoryProvider {
	String packageName = "no.fenreza.findit";

	/**
	 * Holds a whole package declaration line, not just a package name.
	 */
	public static final String DEFAULT_RULE_PACKAGE = "package no.fenreza.findit.tls";

	@Override
	public Beacon createBeacon(String beaconCode, Double modifier,
			Customer owner) {
		BeaconImpl beacon = new BeaconImpl();
		beacon.setOwner(owner);
		beacon.setBeaconCode(beaconCode);
		beacon.setSignalStrengthModifier(modifier);
		return beacon;
	}

	@Override
	public Customer createCustomer(FinditUser accountOwner, String accountName,
			Address accountAddress) {
		// Both checks run before anything is built, so a failing call creates no partial account.
		if (accountName == null)
			throw new FindItException("account must have a name");
		if (accountOwner == null)
			throw new FindItException("account must have a owner");
		CustomerImpl customer = new CustomerImpl();
		BaseAccount account = new BaseAccount();
		account.setAddress(accountAddress);
		// The account's administrator is the owner's BaseUser, while the customer also keeps the
		// FinditUser wrapper itself.
		account.setAdministrator(accountOwner.getBaseUser());
		customer.setAccountOwner(accountOwner);
		account.setName(accountName);
		customer.setBaseAccount(account);
		return customer;
	}

	@Override
	public ServiceProviderImpl createServiceProvider(
			FinditUser administrator, String providerName, Address address) {
		if (providerName == null)
			throw new FindItException("service provider must have a name");
		if (administrator == null)
			throw new FindItException("service provider must have a owner");
		ServiceProviderImpl sp = new ServiceProviderImpl();
		BaseAccount account = new BaseAccount();
		account.setAddress(address);
		account.setAdministrator(administrator.getBaseUser());
		sp.setAdministrator(administrator);
		account.setName(providerName);
		sp.setBaseAccount(account);
		return sp;
	}

	@Override
	public Address createAddress(String name, String country,
			String address1, String address2, String stateProvince,
			String city, String postalCode) {
		BaseAddress address = new BaseAddress();
		address.setName(name);
		address.setCountry(country);
		address.setAddress1(address1);
		address.setAddress2(address2);
		address.setStateProvince(stateProvince);
		address.setCity(city);
		address.setPostalCode(postalCode);
		return address;
	}

	@Override
	public FinditUser createUser(String username, String password,
			String emailAddress, Customer customer) {
		FinditUserImpl user = new FinditUserImpl();
		BaseUser baseUser = new BaseUser();
		baseUser.setUsername(username);
		baseUser.setPassword(password);
		baseUser.setEmailAddress(emailAddress);
		user.setBaseUser(baseUser);
		// A null customer leaves the user unattached. createCustomer needs an existing user as
		// owner, so a user can be created first this way.
		if (customer != null)
			user.setCustomer(customer);
		return user;
	}

	@Override
	public Asset createAsset(String name, String description,
			Customer owner, AssetType assetType, PositionProvider positionProvider) {
		AssetImpl asset = new AssetImpl();
		asset.setName(name);
		asset.setDescription(description);
		asset.setOwner(owner);
		asset.setType(assetType);
		asset.setPositionedBy(positionProvider);
		return asset;
	}

	/**
	 * Same as the overload above but leaves positionedBy unset.
	 */
	@Override
	public Asset createAsset(String name, String description,
			Customer owner, AssetType assetType) {
		AssetImpl asset = new AssetImpl();
		asset.setName(name);
		asset.setDescription(description);
		asset.setOwner(owner);
		asset.setType(assetType);
		return asset;
	}

	@Override
	public Position createPosition(Double lat, Double lon, Double accuracy, Double speed,
			Date timeStamp, Carrier carrier) {
		// Marks the position valid and leaves permanent properties null.
		return createPosition(lat, lon, accuracy, speed, timeStamp, true, carrier, null);
	}

	@Override
	public Position createPosition(Double lat, Double lon, Double accuracy, Double speed,
			Date timeStamp, Boolean valid, Carrier carrier, Map<String, String> props) {
		PositionImpl position = new PositionImpl();
		position.setLatitude(lat);
		position.setLongitude(lon);
		// A missing accuracy defaults to 0.01 instead of staying null.
		if (accuracy == null)
			position.setAccuracy(0.01);
		else
			position.setAccuracy(accuracy);
		position.setSpeed(speed);
		position.setTimeStamp(timeStamp);
		position.setValid(valid);
		position.setCarrier(carrier);
		// Each position gets its own empty transient map; the caller's props map is stored as
		// passed.
		position.setTransientProperties(new HashMap<>());
		position.setPermanentProperties(props);
		return position;
	}

	@Override
	public AssetType createAssetType(String name, String description,
			Customer owner) {
		AssetTypeImpl assetType = new AssetTypeImpl();
		assetType.setName(name);
		assetType.setDescription(description);
		assetType.setOwner(owner);
		return assetType;
	}

	@Override
	public SensorDevice createSensorDevice(String name,
			String description, String uuid, String sensorDeviceType,
			Customer customer, String criteria) {
		SensorDeviceImpl sensorDevice = new SensorDeviceImpl();
		sensorDevice.setName(name);
		sensorDevice.setDescription(description);
		sensorDevice.setUuid(uuid);
		sensorDevice.setSensorDeviceType(sensorDeviceType);
		sensorDevice.setOwner(customer);
		sensorDevice.setSubscriptionCriteria(criteria);
		return sensorDevice;
	}

	@Override
	public Rule createRule(String description, String ruleText,
			Customer owner) {
		// Only CustomerImpl owners are accepted; the instanceof test also rejects null.
		if (owner == null || !(owner instanceof CustomerImpl))
			throw new FindItException(
					"rule must have an owner of type CustomerImpl");
		// Single quotes become double quotes so the name can be found by one quote character, and
		// the added newline gives the trim below a character to drop.
		String str = ruleText.replace("'", "\"") + "\n";
		String name;
		StringBuffer sb;
		try {

			// Takes everything after the first quote and drops the final newline. For "rule
			// 'Alarm'\nwhen x" this gives str = "rule \"Alarm\"\nwhen x\n", and the substring from
			// index 6 is "Alarm\"\nwhen x".
			name = str.substring(str.indexOf("\"") + 1, str.length() - 1);
			// Cuts at the next quote, giving "Alarm". With no quote or only one quote, indexOf
			// returns -1, substring throws IndexOutOfBoundsException, and the catch below turns it
			// into the naming error.
			name = name.substring(0, name.indexOf("\""));

			sb = new StringBuffer();

			// the incoming rule must not carry its own package or import declarations
			if (str.contains("package"))
				throw new FindItException(
						"RULE : Rule cannot contain <package> declaration");
			// Both checks are plain substring tests on the whole text, so the word matches
			// anywhere, including inside names. These exceptions are not caught by the handler
			// below.
			if (str.contains("import"))
				throw new FindItException(
						"RULE : Rule cannot contain <import> declaration");

			sb.append(str);
			// The terminator is added only if "end" appears nowhere in the text as a substring.
			if (!str.contains("end"))
				sb.append("end\n");
		} catch (IndexOutOfBoundsException err) {
			throw new FindItException(
					"rule must have a name. The first line of the rule should be: "
							+ "rule 'name of the rule'");
		}
		RuleImpl rule = new RuleImpl();
		rule.setName(name);
		rule.setDescription(description);
		rule.setRule(sb.toString());
		rule.setOwner(owner);
		rule.setDeleted(false);
		// A new rule starts not deleted but deactivated, so it must be switched on separately.
		rule.setDeactivated(true);
		return rule;
	}

	@Override
	public AccessToken createAccessToken(Date expiration, String command,
			FinditUser user) {
		if (user == null)
			throw new FindItException("token must have a user");
		if (expiration == null)
			throw new FindItException("token must have an expiration time");
		if (command == null)
			throw new FindItException("token must have a command");

		AccessToken token = new AccessTokenImpl();
		token.setCommand(command);
		token.setUser(user);
		token.setExpiration(expiration);
		// The key is a random 128-bit number in hex without leading zeros, so it has at most 32
		// characters.
		token.setKey(new BigInteger(128, new SecureRandom())
				.toString(16));
		return token;
	}

	@Override
	public AccessToken createAccessToken(Date expiration, String command,
			Long customerId) {
		if (customerId == null)
			throw new FindItException("token must have a customer");
		if (expiration == null)
			throw new FindItException("token must have an expiration time");
		if (command == null)
			throw new FindItException("token must have a command");

		// Resolves the customer and issues the token to its account owner, so the token is always
		// bound to a user, not to the customer.
		DatabaseService databaseService = ServiceFactory.createDatabaseService();
		Customer c = databaseService.getCustomer(customerId);
		if (c == null)
			throw new FindItException("customer id does not resolve to a customer");
		if (c.getAccountOwner() == null)
			throw new FindItException("customer does not have an administrator");
		return createAccessToken(expiration, command, c.getAccountOwner());
	}

	@Override
	public AssetRecord createAssetRecord(String name, String description,
			Customer owner, Asset asset, Date fromTime, Date toTime) {

		
		AssetRecordImpl record = new AssetRecordImpl();
		record.setName(name);
		record.setDescription(description);
		record.setOwner(owner);
		record.setAsset(asset);
		record.setFromTime(fromTime);
		record.setToTime(toTime);
		// Counters start at zero so later updates can add to them.
		record.setDistance(0);
		record.setNoObservations(0);
		
		return record;
	}

	@Override
	public AssetGroup createAssetGroup(String name, String description,
			Customer owner) {
		AssetGroupImpl group = new AssetGroupImpl();
		group.setName(name);
		group.setDescription(description);
		group.setOwner(owner);
		return group;
	}

	@Override
	public Location createLocation(String name,
			String description, Customer owner, Position position,
			Double radius) {

		Location location = new LocationImpl();
		location.setName(name);
		location.setDescription(description);
		location.setOwner(owner);
		location.setRadius(radius);
		location.setPosition(position);
		return location;
	}

	@Override
	public RuleCache createRuleCache(Customer owner, byte[] cache) {
		RuleCache ruleCache = new RuleCacheImpl();
		ruleCache.setCache(cache);
		ruleCache.setOwner(owner);
		// lastModified is the creation time of this object.
		ruleCache.setLastModified(new Date());
		return ruleCache;
	}

	@Override
	public BillingLog createBillingLog(BillingLogAction action,
			Customer customer, String uuid) {
		// The cast accepts only CustomerImpl (or null); any other Customer implementation throws
		// ClassCastException.
		BillingLog log = new BillingLogImpl(action, uuid,
				(CustomerImpl) customer);
		return log;
	}

	@Override
	public BillingLog createBillingLog(BillingLogAction action,
			Customer customer, String uuid, String text) {
		BillingLog log = new BillingLogImpl(action, uuid,
				(CustomerImpl) customer, text);
		return log;
	}

	@Override
	public BillingLog createBillingLog(BillingLogAction action,
			ServiceProvider provider, String uuid, String text) {
		// The customer slot is null so that the log entry belongs to the provider alone.
		BillingLog log = new BillingLogImpl(action, uuid, null,
				(ServiceProviderImpl) provider, text);
		return log;
	}

	@Override
	public IndoorLocation createIndoorLocation(String name,
			String description, Customer owner, String locationId, String parentLocationId) {
		IndoorLocation indoorLocation = new IndoorLocationImpl();
		indoorLocation.setName(name);
		indoorLocation.setDescription(description);
		indoorLocation.setOwner(owner);
		indoorLocation.setParentLocationId(parentLocationId);
		indoorLocation.setLocationId(locationId);
		return indoorLocation;
	}

	@Override
	public Position createPosition(Double x, Double y,
			IndoorLocation indoorLocation, Double accuracy, Date timeStamp, Carrier carrier) {
		// Indoor positions use x/y plus an indoor location instead of latitude/longitude. They are
		// always created invalid and get no permanent properties.
		PositionImpl position = new PositionImpl();
		position.setX(x);
		position.setY(y);
		if (accuracy == null)
			position.setAccuracy(0.01);
		else
			position.setAccuracy(accuracy);
		position.setIndoorLocation(indoorLocation);
		position.setTimeStamp(timeStamp);
		position.setValid(false);
		position.setCarrier(carrier);	
		position.setTransientProperties(new HashMap<>());	
		return position;
	}

	
}
