/*
 * Declares the persistence operations that the services call for sensor devices, alarms, rules,
 * customers, assets, locations, users, events, labels and settings, plus bookkeeping for a
 * per-customer rule-engine build. Implementations own the storage, and callers see only these
 * signatures and ServiceException. Several lookups and saves, such as getCustomers, getCustomer
 * and saveAsset, declare no checked exception, so callers need not catch one for them. Two event
 * paths exist: createEvent, and saveAndPublishEvent with an extra onlyPublish flag.
 */
package no.fenreza.findit.services;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.fenreza.findit.domain.AccessToken;
import no.fenreza.findit.domain.Alarm;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.BillingLogAction;
import no.fenreza.findit.domain.ContactListItemImpl;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerGroup;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DeviceCommand;
import no.fenreza.findit.domain.FinditUser;
import no.fenreza.findit.domain.LabelImpl;
import no.fenreza.findit.domain.Location;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.PositionProvider;
import no.fenreza.findit.domain.Rule;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.SensorDeviceConfiguration;
import no.fenreza.findit.domain.ServiceProvider;
import no.fenreza.findit.domain.Tag;
import no.fenreza.findit.services.cassandra.Event;

/**
 * Contract only; it holds no state, and what each operation does is defined by the implementation.
 */
public interface DatabaseService {        
    SensorDeviceConfiguration getSensorDeviceConfiguration(Long configurationId) throws ServiceException;
    
    Alarm getAlarm(Long id) throws ServiceException;

    Rule getRule(Long ruleId) throws ServiceException;

    /**
     * Untyped save and delete take and return Object, so callers must cast the result to the type
     * they passed in.
     */
    Object save(Object obj) throws ServiceException;
    
    Object delete(Object object) throws ServiceException;

    void setRuleEngineStatus(Long customerId, String newStatus) throws ServiceException;

    /**
     * markDataChangedDroolsFive, markDataReadDroolsFive, rebuildDroolsFive and
     * rebuildDroolsFiveComplete all take a customer id; the complete call also carries a change
     * timestamp, a rule count and a cache version.
     */
    void markDataChangedDroolsFive(Long customerId) throws ServiceException;

    void markDataReadDroolsFive(Long customerId, Date ts) throws ServiceException;

    void rebuildDroolsFive(Long customerId) throws ServiceException;
    
    void rebuildDroolsFiveComplete(Long customerId, Date droolsFiveChanged, Long numRules, Long ruleCacheVersion) throws ServiceException;

    /**
     * The final modifiers on interface parameters have no effect on callers or implementations;
     * the parameter list matches saveAndPublishEvent except for its trailing onlyPublish flag.
     */
    Event createEvent(String event, String subEvent,Object objectObject, String objectType,  Long objectId,
            Position observation, Long customerId, Long providerId, final String message,final Map<String, String> properties,final Map<String, String> sourceInfo,
            String sourceType, final List<Object> data, Date timestamp) throws ServiceException;
    

    List<Customer> getCustomers();

    boolean deleteCustomer(Customer customer) throws ServiceException;

    /**
     * Overloaded with getAssets(Customer) below: one takes a raw id and one takes the domain
     * object.
     */
    List<Asset> getAssets(Long customerId) throws ServiceException;

    Asset getAsset(Long assetId) throws ServiceException;

    Location getLocation(Long locationId) throws ServiceException;

    Asset saveAsset(Asset asset);
    
	int updateAssetExternalId(PositionProvider device, 	String externalId) throws ServiceException;
	Customer getCustomer(Long customerId);
	
	Customer saveCustomer(Customer customer) throws ServiceException;
	SensorDevice getSensorDeviceByUuid(String uuid);
	SensorDevice saveSensorDevice(SensorDevice sensorDevice);
	AccessToken saveAccessToken(AccessToken token);
	List<Asset> getAssets(Customer c) throws ServiceException;
	/**
	 * Unlike most lookups here it declares no ServiceException; the outside flag is passed to the
	 * implementation together with the location id.
	 */
	List<Asset> getAssetsInsideLocation(Long locationId, boolean outside);
	Asset createAsset(Long customerId, String assetType, String assetName, String assetDescription) throws ServiceException;

	FinditUser getFinditUserByUsername(String username) throws ServiceException;
	FinditUser getFinditUser(Long id) throws ServiceException;
	ServiceProvider getServiceProvider(Long serviceProviderId);
	String getDefaultTimeZone();
	String getTimeZoneFromCustomer(Long customerId);

	void saveToAssetHistory(final String source, final Map<String, String> sourceInfo, final Set<?> data,final String event, final Date timestamp, final Long assetId, final Long customerId, final List<String> namesOfChangedAssetProperties, final Map<String, String> properties) throws ServiceException;

	DeviceCommand saveDeviceCommand(DeviceCommand command);
	
	/**
	 * Takes the concrete CustomerImpl rather than Customer, so callers holding only the interface
	 * type must cast first.
	 */
	Long countWithinTimespan(CustomerImpl customerImpl, BillingLogAction billingAction, Date from, Date to) throws ServiceException;

	Customer getCustomerWithAddressLookupData(Long customerId);
	List<Location> getLocations(Customer customer, Position position,boolean includePublicZones, boolean barebone) throws ServiceException;
	/**
	 * Returns the concrete AssetImpl type in a Set, so duplicate assets do not appear twice in the
	 * result.
	 */
	Set<AssetImpl> getAssetsForSensorDevice(PositionProvider sensorDevice) throws ServiceException;
	Event saveAndPublishEvent(String event, String subEvent, Object objectObject, String objectType, Long objectId,
			Position observation, Long customerId, Long providerId, String message, Map<String, String> properties,
			Map<String, String> sourceInfo, String sourceType, List<Object> data, Date timestamp, boolean onlyPublish) throws ServiceException;

	List<ContactListItemImpl> getContactsInList(Long alarmRecipientsListId) throws ServiceException;
	SensorDevice getSensorDevice(Long id) throws ServiceException;
	/**
	 * id is a primitive long. Passing a null Long unboxes and throws a
	 * NullPointerException before the call is made.
	 */
	List<LabelImpl> getLabelsForItem(String type, long id) throws ServiceException;
	String findSettingForCustomer(Long customerId, CustomerGroup.Setting setting) throws ServiceException;
	Tag getTag(Long tagId) throws ServiceException;

}
