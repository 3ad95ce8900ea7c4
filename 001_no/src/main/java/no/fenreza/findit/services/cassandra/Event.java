/*
 * Mutable holder of one event row, built either by the full constructor or by the no-argument
 * constructor and setters. Unlike ActivityLogItem, the full constructor also takes the uuid, so
 * one call fills every field. No value is checked or converted, and every field may be null.
 */
package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.UUID;

/**
 * Plain holder of one event history row, with no behaviour beyond getters and setters.
 */
public class Event
{
	/**
	 * Event and subEvent are free strings; nothing ties a sub-event to its event.
	 */
	private String event;
	private String subEvent;
	private Long sourceId;
	private Long customerId;
	/**
	 * The Date is stored by reference, so a caller that later changes it changes this event too.
	 */
	private Date timestamp;
	private Long objectId;
	private String objectType;
	private String objectName;
	private String message;
	private String data;
	private UUID uuid;

	/**
	 * Leaves every field null until the setters run.
	 */
	public Event()
	{
	}

	/**
	 * Arguments follow the field order; nine of the eleven are Strings or Longs, so two swapped
	 * neighbours such as message and data still compile.
	 */
	public Event(String event, String subEvent, Long sourceId, Long customerId, Date timestamp, Long objectId, String objectType, String objectName, String message, String data, UUID uuid)
	{
		this.event = event;
		this.subEvent = subEvent;
		this.sourceId = sourceId;
		this.customerId = customerId;
		this.timestamp = timestamp;
		this.objectId = objectId;
		this.objectType = objectType;
		this.objectName = objectName;
		this.message = message;
		this.data = data;
		this.uuid = uuid;
	}

	public String getEvent()
	{
		return event;
	}

	public void setEvent(String event)
	{
		this.event = event;
	}

	public String getSubEvent()
	{
		return subEvent;
	}

	public void setSubEvent(String subEvent)
	{
		this.subEvent = subEvent;
	}

	public Long getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(Long sourceId)
	{
		this.sourceId = sourceId;
	}

	public Long getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(Long customerId)
	{
		this.customerId = customerId;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public Long getObjectId()
	{
		return objectId;
	}

	public void setObjectId(Long objectId)
	{
		this.objectId = objectId;
	}

	public String getObjectType()
	{
		return objectType;
	}

	public void setObjectType(String objectType)
	{
		this.objectType = objectType;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}
}
