/*
 * Mutable holder of one activity log row, filled either by the full constructor or by the
 * no-argument constructor followed by setters. The two paths differ for the enum fields: the
 * constructor takes enum values as they are, while the setters take stored string keys and turn
 * them into enums through getLevelFromKey. The uuid is set only by setUuid. Every field may be
 * null, and no setter checks its input.
 */
package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Plain holder of one activity log row. The log type and hierarchy level are set from their stored
 * keys and read back as enums.
 */
public class ActivityLogItem
{
	/**
	 * Not among the constructor's arguments, so it stays null until setUuid is called.
	 */
	private UUID uuid;
	private String messageKey;
	private Long customerId;
	private Long providerId;
	private Date timestamp;
	private ActivityLogItemType logType;
	private HierarchyLevel hierarchyLevel;
	private Long sourceId;
	private String sourceType;
	private Long objectId;
	private String objectType;
	private String data;
	private String additionalData;
	/**
	 * Held by reference: getArgs returns the same list that the constructor or setArgs received,
	 * so changes any holder makes to it show here.
	 */
	private List<String> args;

	/**
	 * Leaves every field null, including the two enums, until the setters run.
	 */
	public ActivityLogItem()
	{
	}

	/**
	 * The arguments follow the field order after uuid; several neighbours share a type (Long or
	 * String), so a swapped pair still compiles.
	 */
	public ActivityLogItem(String messageKey, Long customerId, Long providerId, Date timestamp, ActivityLogItemType logType, HierarchyLevel hierarchyLevel, Long sourceId, String sourceType, Long objectId, String objectType, String data, String additionalData, List<String> args)
	{
		this.messageKey = messageKey;
		this.customerId = customerId;
		this.providerId = providerId;
		this.timestamp = timestamp;
		this.logType = logType;
		this.hierarchyLevel = hierarchyLevel;
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.objectId = objectId;
		this.objectType = objectType;
		this.data = data;
		this.additionalData = additionalData;
		this.args = args;
	}

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public String getMessageKey()
	{
		return messageKey;
	}

	public void setMessageKey(String messageKey)
	{
		this.messageKey = messageKey;
	}

	public Long getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(Long customerId)
	{
		this.customerId = customerId;
	}

	public Long getProviderId()
	{
		return providerId;
	}

	public void setProviderId(Long providerId)
	{
		this.providerId = providerId;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * Returns the enum, while setLogType takes its string key; no setter takes the enum itself.
	 */
	public ActivityLogItemType getLogType()
	{
		return logType;
	}

	/**
	 * An unknown key gives INFO.
	 */
	public void setLogType(String logType)
	{
		this.logType = ActivityLogItemType.getLevelFromKey(logType);
	}

	public HierarchyLevel getHierarchyLevel()
	{
		return hierarchyLevel;
	}

	/**
	 * An unknown key gives UNKNOWN.
	 */
	public void setHierarchyLevel(String hierarchyLevel)
	{
		this.hierarchyLevel = HierarchyLevel.getLevelFromKey(hierarchyLevel);
	}

	public Long getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(Long sourceId)
	{
		this.sourceId = sourceId;
	}

	public String getSourceType()
	{
		return sourceType;
	}

	public void setSourceType(String sourceType)
	{
		this.sourceType = sourceType;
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

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getAdditionalData()
	{
		return additionalData;
	}

	public void setAdditionalData(String additionalData)
	{
		this.additionalData = additionalData;
	}

	public List<String> getArgs()
	{
		return args;
	}

	public void setArgs(List<String> args)
	{
		this.args = args;
	}
}
