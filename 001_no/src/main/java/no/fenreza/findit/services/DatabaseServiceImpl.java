/*
 * Implements the database service as a thin adapter over a command handler: each public method
 * builds a command object from its arguments, passes it to the handler's executeCommand, and then
 * reads the result back from that same command object. The handler is injected through
 * setCommandHandler and must be set before any call, because every method reaches it through
 * getCommandHandler. Failures are handled in three ways: many methods wrap the CommandException in
 * a ServiceException, several finders and savers log it and return null, and a few catch any
 * Exception and wrap it. Two nested commands, SaveCommand and DeleteCommand, persist or remove an
 * arbitrary object through the DAO that daoFactory picks for it.
 */
package no.fenreza.findit.services;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.CommandHandler;
import no.fenreza.findit.cmd.CountBillingLogCmd;
import no.fenreza.findit.cmd.CreateAssetCmd;
import no.fenreza.findit.cmd.DataAccessCommand;
import no.fenreza.findit.cmd.DeleteCustomerCmd;
import no.fenreza.findit.cmd.FindAlarmByIdCmd;
import no.fenreza.findit.cmd.FindAssetsByCustomerCmd;
import no.fenreza.findit.cmd.FindAssetsCmd;
import no.fenreza.findit.cmd.FindAssetsForSensorDeviceCmd;
import no.fenreza.findit.cmd.FindAssetsInsideLocationCmd;
import no.fenreza.findit.cmd.FindContactsForContactListCmd;
import no.fenreza.findit.cmd.FindCustomerWithAddrLookupDataCmd;
import no.fenreza.findit.cmd.FindCustomersCmd;
import no.fenreza.findit.cmd.FindLabelsForItemCmd;
import no.fenreza.findit.cmd.FindLocationCmd;
import no.fenreza.findit.cmd.FindLocationsByCustomerCmd;
import no.fenreza.findit.cmd.FindRuleByIdCmd;
import no.fenreza.findit.cmd.FindSensorDeviceCmd;
import no.fenreza.findit.cmd.FindSensorDeviceConfigurationCmd;
import no.fenreza.findit.cmd.FindServiceProvidersCmd;
import no.fenreza.findit.cmd.FindSettingForCustomerCmd;
import no.fenreza.findit.cmd.FindTagCmd;
import no.fenreza.findit.cmd.FindUserByUsernameCmd;
import no.fenreza.findit.cmd.SaveAccessTokenCmd;
import no.fenreza.findit.cmd.SaveAndPublishEventHistoryCmd;
import no.fenreza.findit.cmd.SaveAssetCmd;
import no.fenreza.findit.cmd.SaveDeviceCommandCmd;
import no.fenreza.findit.cmd.SaveOrUpdateCustomerCmd;
import no.fenreza.findit.cmd.SaveSensorDeviceCmd;
import no.fenreza.findit.cmd.SaveToAssetHistoryCmd;
import no.fenreza.findit.cmd.UpdateAssetExternalIdCmd;
import no.fenreza.findit.cmd.UpdateCustomerDroolsFiveChanged;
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
import no.fenreza.sf.hibernate.GenericDAO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no data of its own beyond the handler, so all reads and writes go through commands, and
 * results come from the command instance after executeCommand returns.
 */
public class DatabaseServiceImpl implements DatabaseService
{
	protected static final Logger LOG = LoggerFactory.getLogger(DatabaseServiceImpl.class);
	/**
	 * Stays null until setCommandHandler is called; a call made before that fails with a
	 * NullPointerException at getCommandHandler().executeCommand, and only the methods that catch
	 * Exception turn it into a ServiceException.
	 */
	CommandHandler commandHandler = null;
	
	/**
	 * Injection point for the handler that runs every command built in this class.
	 */
	public void setCommandHandler(CommandHandler commandHandler)
	{
		this.commandHandler = commandHandler;
	}

	/**
	 * Every method reads the handler through this getter rather than the field, so a subclass
	 * overriding it redirects all commands.
	 */
	public CommandHandler getCommandHandler()
	{
		return commandHandler;
	}

	/**
	 @param alarmId
	 @return the selected alarm or NULL
	 @throws ServiceException
	 */
	@Override
	public Alarm getAlarm(Long alarmId) throws ServiceException
	{
		// The command is created outside the try so that its result can still be read after the
		// block completes.
		FindAlarmByIdCmd c = new FindAlarmByIdCmd(alarmId); 
		try
		{
			getCommandHandler().executeCommand(c);
		} catch (CommandException e)
		{
			LOG.error("getAlarm(Long alarmId)", e);
			// A failed lookup is reported as a ServiceException, so null only means a missing
			// alarm.
			throw new ServiceException(e);
		}
		// Read only after executeCommand has returned normally; the command holds whatever the
		// lookup stored.
		return c.getAlarm();
	}

	/**
	 @param ruleId
	 @return the selected rule or NULL
	 @throws ServiceException
	 */
	@Override
	public Rule getRule(Long ruleId) throws ServiceException
	{
		// Same shape as getAlarm, but the catch below swallows the failure instead of rethrowing
		// it.
		FindRuleByIdCmd c = new FindRuleByIdCmd(ruleId); 
		try
		{
			getCommandHandler().executeCommand(c);
		} catch (CommandException e)
		{
			LOG.error("getRule(Long ruleId)", e);
			// FindRuleByIdCmd throws for a missing rule too, so null covers both a missing rule
			// and a failed lookup.
			return null;
		}
		return c.getRule();
	}

	@Override
	public void setRuleEngineStatus(Long customerId,String newStatus) throws ServiceException {
		try
		{
			// The (customerId, String) constructor overload sets the status; the Drools methods
			// below differ only in which constructor of the same command they call.
			UpdateCustomerDroolsFiveChanged c = new UpdateCustomerDroolsFiveChanged(customerId,newStatus); 
			getCommandHandler().executeCommand(c);
		} catch (CommandException e)
		{
			LOG.error("setRuleEngineStatus(Long customerId, String newStatus)", e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public void markDataChangedDroolsFive(Long customerId) throws ServiceException {
		try
		{
			// Flag-first overload: the DATA_CHANGED flag selects what the command updates for this
			// customer.
			UpdateCustomerDroolsFiveChanged c = new UpdateCustomerDroolsFiveChanged(UpdateCustomerDroolsFiveChanged.Flag.DATA_CHANGED,customerId); 
			getCommandHandler().executeCommand(c);
		} catch (CommandException e)
		{
			LOG.error("markDataChangedDroolsFive(Long customerId)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public void markDataReadDroolsFive(Long customerId, Date droolsFiveDataChangedAt) throws ServiceException {
		try
		{
			// The (customerId, Date) overload carries the timestamp the caller read, as opposed to
			// the flag-based overload used just above.
			UpdateCustomerDroolsFiveChanged c = new UpdateCustomerDroolsFiveChanged(customerId,droolsFiveDataChangedAt); 
			getCommandHandler().executeCommand(c);
		} catch (CommandException e)
		{
			LOG.error("markDataReadDroolsFive(Long customerId, Date droolsFiveDataChangedAt)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public void rebuildDroolsFive(Long customerId) throws ServiceException {
		try
		{
			// Same flag-first overload as markDataChangedDroolsFive, with REBUILD as the flag.
			UpdateCustomerDroolsFiveChanged c = new UpdateCustomerDroolsFiveChanged(UpdateCustomerDroolsFiveChanged.Flag.REBUILD,customerId); 
			getCommandHandler().executeCommand(c);
		} catch (CommandException e)
		{
			LOG.error("rebuildDroolsFive(Long customerId)", e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public void rebuildDroolsFiveComplete(Long customerId,Date droolsFiveChanged, Long numRules, Long ruleCacheVersion) throws ServiceException {
		try
		{
			// The four-argument overload records the completion date together with the rule count
			// and rule cache version in one command.
			UpdateCustomerDroolsFiveChanged c = new UpdateCustomerDroolsFiveChanged(customerId, droolsFiveChanged, numRules, ruleCacheVersion); 
			getCommandHandler().executeCommand(c);
		} catch (CommandException e)
		{
			LOG.error("rebuildDroolsFiveComplete(Long customerId, Date droolsFiveChanged, Long numRules, Long ruleCacheVersion)", e);
			throw new ServiceException(e);
		}		
	}
	
	@Override
	public FinditUser getFinditUserByUsername(String username) throws ServiceException {
		try
		{
			// Looks up by name; getFinditUser below reuses the same command class with a Long id,
			// and the constructor overload decides which lookup runs.
			FindUserByUsernameCmd c = new FindUserByUsernameCmd(username);
			getCommandHandler().executeCommand(c);
			return c.getUser();
		} catch (CommandException e)
		{
			LOG.error("getFinditUserByUsername(String username)", e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public FinditUser getFinditUser(Long id) throws ServiceException {
		try
		{
			// The Long overload of the username command looks the user up by id.
			FindUserByUsernameCmd c = new FindUserByUsernameCmd(id);
			getCommandHandler().executeCommand(c);
			return c.getUser();
		} catch (CommandException e)
		{
			LOG.error("getFinditUserByUsername(String username)", e);
			throw new ServiceException(e);
		}
	}
	
	@Override
	public Asset getAsset(Long assetId) throws ServiceException {
		try
		{
			// The single-id constructor makes the result available through getAsset instead of a
			// list.
			FindAssetsCmd c = new FindAssetsCmd(assetId);
			getCommandHandler().executeCommand(c);
			return c.getAsset();
		} catch (CommandException e)
		{
			LOG.error("getAsset(Long assetId)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public Location getLocation(Long locationId) throws ServiceException {
		try
		{
			FindLocationCmd c = new FindLocationCmd(locationId);
			getCommandHandler().executeCommand(c);
			return c.getLocation();
		} catch (CommandException e)
		{
			LOG.error("getLocation(Long locationId)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public SensorDevice getSensorDevice(Long sensorDeviceId) throws ServiceException {
		try
		{
			FindSensorDeviceCmd c = new FindSensorDeviceCmd(sensorDeviceId);
			getCommandHandler().executeCommand(c);
			return c.getSensorDevice();
		} catch (CommandException e)
		{
			LOG.error("getSensorDevice(Long sensorDeviceId)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public SensorDeviceConfiguration getSensorDeviceConfiguration(Long sensorDeviceConfigurationId) throws ServiceException {
		try
		{
			FindSensorDeviceConfigurationCmd c = new FindSensorDeviceConfigurationCmd(sensorDeviceConfigurationId);
			getCommandHandler().executeCommand(c);
			return c.getSensorDeviceConfiguration();
		} catch (CommandException e)
		{
			LOG.error("getSensorDevice(Long sensorDeviceId)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public List<Asset> getAssets(Long customerId) throws ServiceException {
		try
		{
			// Same command as the Customer overload below, keyed by id instead of by entity.
			FindAssetsByCustomerCmd c = new FindAssetsByCustomerCmd(customerId); 
			getCommandHandler().executeCommand(c);
			return c.getAssets();
		} catch (CommandException e)
		{
			LOG.error("getAssets(Long customerId)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public List<Asset> getAssets(Customer customer) throws ServiceException {
		try
		{
			// Passes the Customer object itself rather than its id.
			FindAssetsByCustomerCmd c = new FindAssetsByCustomerCmd(customer); 
			getCommandHandler().executeCommand(c);
			return c.getAssets();
		} catch (CommandException e)
		{
			LOG.error("getAssets(Customer customer)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public DeviceCommand saveDeviceCommand(DeviceCommand deviceCommand)
	{
		try
		{
			// On failure this method logs and returns null rather than throwing, so callers cannot
			// tell a failed save from a command that produced no result.
			SaveDeviceCommandCmd c = new SaveDeviceCommandCmd(deviceCommand);
			getCommandHandler().executeCommand(c);
			return c.getDeviceCommand();
		} catch (CommandException e)
		{
			LOG.error("saveDeviceCommand(DeviceCommand deviceCommand)", e);
			return null;
		}
	}

	@Override
	public List<Customer> getCustomers()
	{
		try
		{
			// The no-argument constructor loads every customer; getCustomer uses the Long overload
			// to load one.
			FindCustomersCmd c = new FindCustomersCmd();
			getCommandHandler().executeCommand(c);
			return c.getCustomers();
		} catch (CommandException e)
		{
			LOG.error("getCustomers()", e);
			return null;
		}
	}

	@Override
	public List<Location> getLocations(Customer customer, Position position, boolean includePublicZones, boolean barebone) throws ServiceException
	{
		try
		{
			// Both flags go straight into the command; this class does not interpret
			// includePublicZones or barebone.
			FindLocationsByCustomerCmd c = new FindLocationsByCustomerCmd(customer, position, includePublicZones, barebone);
			getCommandHandler().executeCommand(c);
			return c.getLocations();
		} catch (CommandException e)
		{
			// A command failure is reported as the declared ServiceException.
			LOG.error("getLocations(Long customerId, boolean includePublicZones)", e);
			throw new ServiceException(e);
		}
	}

	@Override
	public List<Asset> getAssetsInsideLocation(Long locationId, boolean outside)
	{
		try
		{
			// The outside flag is handed to the command unchanged, so one command serves both the
			// inside and the outside query.
			FindAssetsInsideLocationCmd c = new FindAssetsInsideLocationCmd(locationId, outside);
			getCommandHandler().executeCommand(c);
			return c.getAssets();
		} catch (CommandException e)
		{
			LOG.error("getAssetsInsideLocation(Long locationId, boolean outside)", e);
			// Null here signals a failed query, which differs from an empty list returned by a
			// successful one.
			return null;
		}
	}

	@Override
	public Customer getCustomer(Long customerId)
	{
		try
		{
			// Null is returned both when the command fails and when it yields no customer, which
			// getTimeZoneFromCustomer relies on for its fallback.
			FindCustomersCmd c = new FindCustomersCmd(customerId);
			getCommandHandler().executeCommand(c);
			return c.getCustomer();
		} catch (CommandException e)
		{
			LOG.error("getCustomer(Long customerId)", e);
			return null;
		}
	}
	
	@Override
	public Customer getCustomerWithAddressLookupData(Long customerId)
	{
		try
		{
			// Uses a separate command from getCustomer so that address lookup data is included in
			// the result.
			FindCustomerWithAddrLookupDataCmd c = new FindCustomerWithAddrLookupDataCmd(customerId);
			getCommandHandler().executeCommand(c);
			return c.getCustomer();
		} catch (CommandException e)
		{
			LOG.error("FindCustomerWithAddrLookupDataCmd(Long customerId)", e);
			return null;
		}
	}

	@Override
	public ServiceProvider getServiceProvider(Long providerId)
	{
		try
		{
			// Failure is logged and turned into null, like the other plain finders without a
			// throws clause.
			FindServiceProvidersCmd c = new FindServiceProvidersCmd(providerId);
			getCommandHandler().executeCommand(c);
			return c.getServiceProvider();
		} catch (CommandException e)
		{
			LOG.error("getServiceProvider(Long providerId)", e);
			return null;
		}
	}

	@Override
	public String getTimeZoneFromCustomer(Long customerId)
	{
		// Resolves the zone in order: the customer's own zone, then its service provider's zone,
		// then the default. Example: a customer with no zone whose provider has "UTC" yields
		// "UTC"; with neither set, "Europe/Oslo" is returned.
		Customer c = getCustomer(customerId);
		// Covers both an unknown customer and a failed lookup, since getCustomer returns null in
		// either case.
		if (c == null)
			return getDefaultTimeZone();
		// The provider is checked for null before its zone is read, so a customer without a
		// provider falls through to the default.
		if (c.getTimeZone() != null)
			return c.getTimeZone();
		else if ((c.getServiceProvider() != null) && (c.getServiceProvider().getTimeZone() != null))
			return c.getServiceProvider().getTimeZone();
		else
			return getDefaultTimeZone();
	}

	@Override
	public void saveToAssetHistory(String source, Map<String, String> sourceInfo, Set<?> data, 
			String event, Date timestamp, 
			Long assetId, Long customerId, List<String> namesOfChangedAssetProperties, Map<String, String> properties) throws ServiceException
	{
		try
		{
			// Arguments are passed in the same order as this method's parameters; the collections
			// are handed over as given.
			SaveToAssetHistoryCmd c = new SaveToAssetHistoryCmd(source,sourceInfo,data,event,timestamp,assetId,customerId,namesOfChangedAssetProperties, properties);
			getCommandHandler().executeCommand(c);
		} catch (CommandException e)
		{
			LOG.error("SaveToAssetHistoryCmd(String source, Map<String, String> sourceInfo, Map<String, String> data, String event, Date timestamp, Date reception, Long assetId, Long customerId, List<String> namesOfChangedAssetProperties)", e);
			// The CommandException is kept as the cause of the ServiceException.
			throw new ServiceException("failed to update positions", e);
		}
	}

	@Override
	public Event saveAndPublishEvent(String event, 
			String subEvent, Object objectObject,
			String objectType, 
			Long objectId, 
			Position observation, 
			Long customerId, 
			Long providerId, 
			String message,  
			Map<String, String> properties, 
			Map<String, String> sourceInfo,
			String sourceType, 
			List<Object> data, 
			Date timestamp, boolean onlyPublish) throws ServiceException
	{
		try
		{
			// The constructor orders sourceInfo, sourceType, timestamp, data and properties
			// differently from this method's parameters, so a change to either signature must keep
			// that mapping in step. onlyPublish=true selects PUBLISH; false selects
			// SAVE_AND_PUBLISH.
			SaveAndPublishEventHistoryCmd c = new SaveAndPublishEventHistoryCmd(event, subEvent, objectObject,  objectType,
                         objectId,   observation, customerId, providerId, message,  sourceInfo, sourceType,
                         timestamp, data, properties, 
                        ( onlyPublish?SaveAndPublishEventHistoryCmd.Action.PUBLISH	:SaveAndPublishEventHistoryCmd.Action.SAVE_AND_PUBLISH));
			getCommandHandler().executeCommand(c);
			return c.getEvent();
		} catch (CommandException e)
		{
			// Only the exception message is logged here; the full exception travels as the cause
			// of the ServiceException.
			LOG.error("SaveAndPublishEventHistoryCmd" + e.getMessage());
			throw new ServiceException("failed to update or publish events", e);
		}
	}

	@Override
	public Event createEvent(String event, String subEvent, Object objectObject, String objectType,
			Long objectId, Position observation, Long customerId, Long providerId, String message,
			Map<String, String> properties, Map<String, String> sourceInfo, String sourceType, List<Object> data, Date timestamp) throws ServiceException
	{
		try
		{
			// Builds the event through the same command as saveAndPublishEvent, but with
			// Action.NONE, and returns the Event the command produced.
			SaveAndPublishEventHistoryCmd c = new SaveAndPublishEventHistoryCmd(event, subEvent, objectObject,  objectType,
                         objectId,   observation, customerId, providerId, message,  sourceInfo, sourceType,
                         timestamp, data, properties, SaveAndPublishEventHistoryCmd.Action.NONE);
			getCommandHandler().executeCommand(c);
			return c.getEvent();
		} catch (CommandException e)
		{
			LOG.error("SaveAndPublishEventHistoryCmd" + e.getMessage());
			throw new ServiceException("failed to update or publish events", e);
		}
	}
	
	@Override
	public String getDefaultTimeZone() 
	{
		// A fixed IANA zone id, used as the last fallback by getTimeZoneFromCustomer.
		return "Europe/Oslo";
	}

	@Override
	public int updateAssetExternalId(PositionProvider device, String externalId) throws ServiceException {
		try
		{
			// Returns the number of rows the command reports as updated, so zero means the call
			// succeeded but no asset matched.
			UpdateAssetExternalIdCmd c = new UpdateAssetExternalIdCmd(device, externalId); 
			getCommandHandler().executeCommand(c);
			return c.getAffectedCount();
		} catch (CommandException e) {
			// Thrown without logging, unlike most methods here, so the caller is responsible for
			// reporting it.
			throw new ServiceException("failed to update asset external id", e);
		}	
	}

	@Override
	public SensorDevice getSensorDeviceByUuid(String uuid) {
		try
		{
			// The String constructor overload looks the device up by uuid instead of by numeric
			// id.
			FindSensorDeviceCmd c = new FindSensorDeviceCmd(uuid);
			getCommandHandler().executeCommand(c);
			return c.getSensorDevice();
		} catch (CommandException e)
		{
			LOG.error("getSensorDeviceByUuid(String uuid)", e);
			return null;
		}
	}

	@Override
	public Asset saveAsset(Asset asset) {
		try
		{
			// The returned asset is the one the command exposes after saving; null means the save
			// failed.
			SaveAssetCmd c = new SaveAssetCmd(asset);
			getCommandHandler().executeCommand(c);
			return c.getAsset();
		} catch (CommandException e)
		{
			LOG.error("saveAsset(Asset asset)", e);
			return null;
		}
	}
	@Override
	public AccessToken saveAccessToken(AccessToken accessToken) {
		try
		{
			// The saved token is read back from the command, and null is returned on failure.
			SaveAccessTokenCmd c = new SaveAccessTokenCmd(accessToken);
			getCommandHandler().executeCommand(c);
			return c.getAccessToken();
		} catch (CommandException e)
		{
			// The failure is written both to standard error and to the logger before null is
			// returned.
			e.printStackTrace();
			LOG.error("saveAccessToken(AccessToken accessToken)", e);
			return null;
		}
	}


	@Override
	public SensorDevice saveSensorDevice(SensorDevice sensorDevice) {
		try
		{
			// Follows the same log-and-return-null policy as saveAsset.
			SaveSensorDeviceCmd c = new SaveSensorDeviceCmd(sensorDevice);
			getCommandHandler().executeCommand(c);
			return c.getSensorDevice();
		} catch (CommandException e)
		{
			LOG.error("saveSensorDevice(SensorDevice sensorDevice)", e);
			return null;
		}
	}

	@Override
	public Long countWithinTimespan(CustomerImpl customer, BillingLogAction action, Date start, Date end)
			throws ServiceException {
		try {
			// Any Exception, not only CommandException, is wrapped below, and every argument
			// appears in the message for diagnosis.
			CountBillingLogCmd cmd = new CountBillingLogCmd(customer, action, start, end);
			getCommandHandler().executeCommand(cmd);
			return cmd.getCount();
		} catch (Exception e) {
			throw new ServiceException("Failed to count billing log: customer " + customer + " action " + action + " start " + start + " end " + end, e);			
		}
	}

	@Override
	public boolean deleteCustomer(Customer customer) throws ServiceException {
		// A null customer returns false without running any command, which is the same result as a
		// delete the command did not perform.
		if (customer == null) {
			return false;
		}
		try {
			DeleteCustomerCmd cmd = new DeleteCustomerCmd(customer);
			getCommandHandler().executeCommand(cmd);
			// The result is whatever the command reports, so false can also mean nothing was
			// deleted.
			return cmd.isDeleted();
		} catch (Exception e) {
			LOG.error("deleteCustomer(Customer customer))", e);
			throw new ServiceException("Failed to delete customer " + customer, e);
		}
	}

	@Override
	public Customer saveCustomer(Customer customer) throws ServiceException {
		// Unlike deleteCustomer, a null argument is an error here and is thrown before any command
		// is built.
		if (customer == null) {
			throw new ServiceException("Failed to save a null customer");
		}
		try {
			SaveOrUpdateCustomerCmd cmd = new SaveOrUpdateCustomerCmd(customer);
			getCommandHandler().executeCommand(cmd);
			return cmd.getCustomer();
		} catch (Exception e) {
			LOG.error("saveCustomer(Customer customer))", e);
			throw new ServiceException("Failed to save customer " + customer, e);
		}
	}
	
	@Override
	public Object save(Object obj) throws ServiceException {
		try {
			// The private obj field of the nested command is readable here because SaveCommand is
			// nested in this class.
			SaveCommand cmd = new SaveCommand(obj);
			getCommandHandler().executeCommand(cmd);
			// execute never reassigns obj, so this returns the same reference that was passed in,
			// after saveOrUpdate has run on it.
			return cmd.obj;
		} catch (Exception e) {
			throw new ServiceException("Failed to save object " + obj, e);
		}
	}
	
	@Override
	public Object delete(Object obj) throws ServiceException {
		try {
			// Returns the same object it was given once the DAO delete has run.
			DeleteCommand cmd = new DeleteCommand(obj);
			getCommandHandler().executeCommand(cmd);
			return cmd.obj;
		} catch (Exception e) {
			throw new ServiceException("Failed to delete object " + obj, e);
		}
	}
	
	/**
	 * Generic persistence command: daoFactory, inherited from DataAccessCommand, chooses the DAO
	 * from the object passed in, so one command serves any entity type.
	 */
	public static class SaveCommand extends DataAccessCommand {
		
		private Object obj;

		public SaveCommand(Object obj) {
			this.obj = obj;
		}

		@Override
		public void execute() throws CommandException {
			// The DAO is chosen from the object itself, so a null obj reaches daoFactory.getDAO
			// unchecked.
			GenericDAO dao = daoFactory.getDAO(obj);
			dao.saveOrUpdate(obj);
		}
	}

	/**
	 * Counterpart of SaveCommand that removes the object through the same DAO lookup.
	 */
	public static class DeleteCommand extends DataAccessCommand {
		
		private Object obj;

		public DeleteCommand(Object obj) {
			this.obj = obj;
		}

		@Override
		public void execute() throws CommandException {
			GenericDAO dao = daoFactory.getDAO(obj);
			dao.delete(obj);
		}
	}

	@Override
	public Asset createAsset(Long customerId,
			String name,
			String description,
			String assetType)  throws ServiceException {
		try
		{
			// Any Exception from the command is wrapped, with the customer id and name included in
			// the message.
			CreateAssetCmd cmd = new CreateAssetCmd(customerId,name,description,assetType);
			getCommandHandler().executeCommand(cmd);
			return cmd.getAsset();
		} catch (Exception e)
		{
			throw new ServiceException("Failed to create new asset for customerid=" + customerId + ", name=" + name, e);
		}
	}
	
	@Override
	public List<ContactListItemImpl> getContactsInList(Long contactListId)
		throws ServiceException
	{
		try
		{
			// Failure is wrapped into a ServiceException without being logged here.
			FindContactsForContactListCmd cmd = new FindContactsForContactListCmd(contactListId);
			getCommandHandler().executeCommand(cmd);
			return cmd.getContacts();
		}
		catch (CommandException e)
		{
			throw new ServiceException("Failed to find contacts", e);
		}
	}
	
	@Override
	public Set<AssetImpl> getAssetsForSensorDevice(PositionProvider sensorDevice)
		throws ServiceException
	{
		try
		{
			// Returns a Set of concrete AssetImpl objects, unlike the other asset finders, which
			// return List<Asset>.
			FindAssetsForSensorDeviceCmd cmd = new FindAssetsForSensorDeviceCmd(sensorDevice);
			getCommandHandler().executeCommand(cmd);
			return cmd.getAssets();
		}
		catch (CommandException e)
		{
			throw new ServiceException("Failed to find contacts", e);
		}
	}
	
	@Override
	public List<LabelImpl> getLabelsForItem(String type, long id)
		throws ServiceException
	{
		try
		{
			// The item is identified by a type string together with a primitive id, so no null id
			// can be passed.
			FindLabelsForItemCmd cmd = new FindLabelsForItemCmd(type, id);
			getCommandHandler().executeCommand(cmd);
			return cmd.getLabels();
		}
		catch (CommandException e)
		{
			throw new ServiceException("Failed to find labels", e);
		}
	}
	
	@Override
	public String findSettingForCustomer(Long customerId, CustomerGroup.Setting setting)
		throws ServiceException
	{
		try
		{
			// Returns the setting's value as a String; the command decides how it is resolved for
			// the customer.
			FindSettingForCustomerCmd cmd = new FindSettingForCustomerCmd(customerId, setting);
			getCommandHandler().executeCommand(cmd);
			return cmd.getValue();
		}
		catch (CommandException e)
		{
			throw new ServiceException("Failed to find setting " + setting + " for customer " + customerId, e);
		}
	}	
	
	@Override
	public Tag getTag(Long tagId) throws ServiceException
	{
		try
		{
			// Failure is logged and rethrown as a ServiceException, so a null result means only
			// that the command found no tag.
			FindTagCmd c = new FindTagCmd(tagId); 
			getCommandHandler().executeCommand(c);
			return c.getTag();
		} catch (CommandException e)
		{
			LOG.error("getAsset(Long assetId)", e);
			throw new ServiceException(e);
		}
	}


}
