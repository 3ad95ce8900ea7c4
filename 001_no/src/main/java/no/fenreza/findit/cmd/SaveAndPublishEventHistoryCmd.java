package no.fenreza.findit.cmd;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.dao.SensorDeviceDAO;
import no.fenreza.findit.dao.TagDAO;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.TagImpl;
import no.fenreza.findit.services.ServiceFactory;
import no.fenreza.findit.services.cassandra.Event;
import no.fenreza.findit.util.JsonUtil;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command class for creating event objects and saving them to the event history.
 *
 */
public class SaveAndPublishEventHistoryCmd extends DataAccessCommand {
	
	/**
	 * Only SAVE_AND_PUBLISH registers the event here. PUBLISH and NONE both just build it for
	 * getEvent().
	 */
	public enum Action {
		SAVE_AND_PUBLISH,
		PUBLISH,
		NONE
	}
	
	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(SaveAndPublishEventHistoryCmd.class);
	/** Resulting event */
	private Event eventObj;
	/** Event string, if any */
	private String event;
	/** Subevent string, if any */
	private String subEvent;
	/** The actual object for the event instance */
	private Object objectObject;
	/** Some event instances does not send an object with the event. objectId and type must also be provided */
	private String objectType;
	/**
	 * Used with objectType to look the object up; without both, the event carries no object or
	 * position.
	 */
	private Long objectId;
	/** ID of the customer that the event is broadcasted on */
	private Long customerId;
	/** Textual message for the event */
	private String message;
	/** Time of event */
	private Date timestamp;
	/** Position related to observation if an observation makes up the event */
	private Position observation;
	/** Some events involve data objects */
	private List<Object> data;
	/** Properties to be persisted associated with the event */
	private Map<String, String> properties;
	/** Information about the source of the event */
	private Map<String, String> sourceInfo;
	/** The source (module) that generated the event */
	private String sourceType;
	/** Action after processing the event */
	private Action action;
	/** ID of the service provider of this event */
	private Long providerId;
	
	/**
	 * Constructor using required data elements
	 * @param objectType Can be asset, device, sensorDevice or tag
	 */
	public SaveAndPublishEventHistoryCmd(String event, String subEvent, Object objectObject, String objectType, Long objectId, 
										 Position observation, Long customerId, Long providerId, String message, 
										 Map<String, String> sourceInfo, String sourceType, Date timestamp, List<Object> data, 
										 Map<String, String> properties, Action action) {
		this.event = event;
		this.subEvent = subEvent;
		this.objectObject = objectObject;
		this.objectId = objectId;
		this.objectType = objectType;
		this.customerId = customerId;
		this.message = message;
		this.sourceInfo = sourceInfo;
		this.sourceType = sourceType;
		this.timestamp = timestamp;
		this.data = data;
		this.properties = properties;
		this.action = action;
		this.providerId = providerId;
		this.observation = observation;
	}
	
	/**
	 * Returns the newly created {@link Event} object
	 * @return created
	 */
	public Event getEvent() {
		return this.eventObj;
	}
	
	/**
	 * Process received data and prepare the event for persistence
	 */
	@Override
	public void execute() throws CommandException {
		/* Instanciate event object and initialize */
		Event e = new Event();
		e.setCustomerId(customerId);
		e.setMessage(message);
		e.setTimestamp(timestamp);
		e.setObjectId(objectId);
		e.setEvent(event);
		e.setObjectType(objectType);
		e.setSubEvent(subEvent);
		// sourceInfo must be non-null, and an "id" entry must parse as a long or
		// NumberFormatException escapes.
		e.setSourceId(sourceInfo.get("id") != null ? Long.valueOf(sourceInfo.get("id")) : null);
		// A fresh random UUID is made on each run, so executing twice yields two distinct events.
		e.setUuid(UUID.randomUUID());
		
		Object obj = null;
		Position eventPosition = null;
	
		// Type names match case-insensitively, and "device" and "sensorDevice" share a branch.
		if (objectType != null && objectId != null) {
			if (objectType.equalsIgnoreCase("asset")) {
				// Only assets can reuse the object passed in; other types are always reloaded by
				// id.
				if (objectObject instanceof Asset || objectObject instanceof AssetImpl) {
					LOG.debug("objectObject recognized as asset");
					obj = objectObject;
					// Set name of asset in event for persistence
					Asset asset = (Asset)objectObject;
					e.setObjectName(asset.getName());
					// Initialize type before the event is converted to JSON
					if(asset.getType() != null) {
						Hibernate.initialize(asset.getType());
					}
				
					// Extract position
					eventPosition = asset.getLastValidPosition();
				} else {
					LOG.debug("objectObject not recognized as asset");
					AssetDAO assetDao = daoFactory.getAssetDAO();
					// The id must exist, because a null result fails on getName() with
					// NullPointerException.
					AssetImpl asset = assetDao.findById(objectId);
					e.setObjectName(asset.getName());
					obj = asset;
					
					// Extract position
					eventPosition = asset.getLastValidPosition();
				}
			} else if (objectType.equalsIgnoreCase("device") || objectType.equalsIgnoreCase("sensorDevice")) {
				LOG.debug("objectObject recognized as device");
				SensorDeviceDAO deviceDao = daoFactory.getSensorDeviceDAO();
				SensorDeviceImpl device = deviceDao.findById(objectId);
				e.setObjectName(device.getName());
				obj = device;
				
				// Extract position
				eventPosition = device.getLastValidPosition();
			} else if (objectType.equalsIgnoreCase("tag")) {
				LOG.debug("objectObject recognized as tag");
				TagDAO tagDAO = daoFactory.getTagDAO();
				TagImpl tag = tagDAO.findById(objectId);
				e.setObjectName(tag.getName());
				obj = tag;
				
				// Extract position
				eventPosition = tag.getLastValidPosition();
			} else {
				// Thrown before the event is stored in eventObj or saved, so getEvent() returns no
				// new event.
				throw new CommandException("OBJECT TYPE NOT YET IMPLEMENTED! " + objectType);
			}
		}
		
		// Initialize position before it is converted to JSON
		if (eventPosition != null) {
			// Makes a lazy position load while the session is open, since the JSON conversion
			// reads it.
			Hibernate.initialize(eventPosition);
		}
		
		// Create JSON object to be persisted along with the event data
		JsonObject jo = JsonUtil.createPushEvent(event, subEvent, customerId, providerId, timestamp, sourceType, message, sourceInfo, obj, eventPosition, observation, data, properties);
		e.setData(jo.toString());
		// Set for every action, so callers can publish the event even when it is not saved.
		this.eventObj = e;
		
		// Save event only when requested
		if (action == Action.SAVE_AND_PUBLISH)
			ServiceFactory.createEventHistoryService().registerEvent(e);
	}
}
