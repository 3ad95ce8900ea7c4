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
 * Persistence and lookup operations used by the services. Only some methods declare
 * ServiceException, so lookups such as getCustomer or getSensorDeviceByUuid can fail only with
 * unchecked exceptions.
 */
public interface DatabaseService {        
    SensorDeviceConfiguration getSensorDeviceConfiguration(Long configurationId) throws ServiceException;
    
    Alarm getAlarm(Long id) throws ServiceException;

    Rule getRule(Long ruleId) throws ServiceException;

    /**
     * Untyped save and delete. Callers must cast the returned Object to use it as a domain type.
     */
    Object save(Object obj) throws ServiceException;
    
    Object delete(Object object) throws ServiceException;

    void setRuleEngineStatus(Long accountId, String name) throws ServiceException;

    void markDataChangedDroolsFive(Long customerId) throws ServiceException;

    void markDataReadDroolsFive(Long customerId, Date ts) throws ServiceException;

    void rebuildDroolsFive(Long customerId) throws ServiceException;
    
    void rebuildDroolsFiveComplete(Long customerId, Date ts, Long accountId, Long agentId) throws ServiceException;

    /**
     * The final modifiers here do not bind implementations. On an abstract method's parameters
     * they have no effect.
     */
    Event createEvent(String eventType, String source,Object subject, String name,  Long customerId,
            Position position, Long assetId, Long deviceId, final String description,final Map<String, String> properties,final Map<String, String> tags,
            String sourceUrl, final List<Object> argument, Date timestamp) throws ServiceException;
    

    List<Customer> getCustomers();

    boolean deleteCustomer(Customer customer) throws ServiceException;

    /**
     * Overloaded with getAssets(Customer). A bare null argument does not compile because both
     * overloads match, so cast it to Long or Customer.
     */
    List<Asset> getAssets(Long customer) throws ServiceException;

    Asset getAsset(Long assetId) throws ServiceException;

    Location getLocation(Long locationId) throws ServiceException;

    Asset saveAsset(Asset asset);
    
	int updateAssetExternalId(PositionProvider positionProvider, 	String positionId) throws ServiceException;
	Customer getCustomer(Long customerId);
	
	Customer saveCustomer(Customer customer) throws ServiceException;
	SensorDevice getSensorDeviceByUuid(String uuid);
	SensorDevice saveSensorDevice(SensorDevice sensorDevice);
	AccessToken saveAccessToken(AccessToken token);
	List<Asset> getAssets(Customer c) throws ServiceException;
	List<Asset> getAssetsInsideLocation(Long locationId, boolean includeUnlocated);
	Asset createAsset(Long customerId, String assetType, String assetName, String assetDescription) throws ServiceException;

	FinditUser getFinditUserByUsername(String email) throws ServiceException;
	FinditUser getFinditUser(Long agentId) throws ServiceException;
	ServiceProvider getServiceProvider(Long serviceProviderId);
	String getDefaultTimeZone();
	String getTimeZoneFromCustomer(Long customerId);

	void saveToAssetHistory(final String eventType, final Map<String, String> params, final Set<?> history,final String comment, final Date logged, final Long customerId, final Long userId, final List<String> arguments, final Map<String, String> sensors) throws ServiceException;

	DeviceCommand saveDeviceCommand(DeviceCommand command);
	
	/**
	 * Takes CustomerImpl, not Customer. A caller holding only the Customer interface needs the
	 * implementation type to count.
	 */
	Long countWithinTimespan(CustomerImpl customerImpl, BillingLogAction billingAction, Date from, Date to) throws ServiceException;

	Customer getCustomerWithAddressLookupData(Long customerId);
	List<Location> getLocations(Customer customer, Position pos,boolean skipPositionsWhereAlreadyInside, boolean groupOnType) throws ServiceException;
	Set<AssetImpl> getAssetsForSensorDevice(PositionProvider daliDevice) throws ServiceException;
	/**
	 * Same leading parameters as createEvent, plus a trailing boolean.
	 */
	Event saveAndPublishEvent(String eventType, String source, Object subject, String uuid, Long customerId,
			Position pos, Long assetId, Long id, String defaultLabel, Map<String, String> map,
			Map<String, String> map2, String name, List<Object> list, Date eventDate, boolean b) throws ServiceException;

	List<ContactListItemImpl> getContactsInList(Long alarmRecipientsListId) throws ServiceException;
	SensorDevice getSensorDevice(Long id) throws ServiceException;
	/**
	 * sensorDeviceId is a primitive long. Passing a null Long unboxes and throws a
	 * NullPointerException before the call is made.
	 */
	List<LabelImpl> getLabelsForItem(String string, long sensorDeviceId) throws ServiceException;
	String findSettingForCustomer(Long customerId, CustomerGroup.Setting setting) throws ServiceException;
	Tag getTag(Long tagId) throws ServiceException;

}
