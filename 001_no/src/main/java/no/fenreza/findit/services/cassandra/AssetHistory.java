/*
 * Holds one asset history record as plain fields with getters and setters: which event happened
 * and when, which asset and customer it concerns, where it came from, and JSON text snapshots of
 * the asset, its data and its source. There is no logic or validation; every value is stored and
 * returned exactly as given.
 */
package no.fenreza.findit.services.cassandra;

import java.util.Date;
import java.util.UUID;

public class AssetHistory
{
	private String event;
	private Date timestamp;
	private float random;
	private UUID uuid;

	private Long assetId;
	private String assetName;

	private String jsonAsset;

	private Long customerId;

	/**
	 * Read by both getPosition and getAssetPosition; only setAssetPosition writes it.
	 */
	private String assetPosition;

	private String jsonData;

	private String properties;

	private Long ttl;

	private String sourceType;

	private String jsonSourceInfo;

	private Long sourceId;

	public String getEvent()
	{
		return event;
	}

	public void setEvent(String event)
	{
		this.event = event;
	}

	/**
	 * Returns the same field as getAssetPosition; there is no setPosition.
	 */
	public String getPosition()
	{
		return assetPosition;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public float getRandom()
	{
		return random;
	}

	public void setRandom(float random)
	{
		this.random = random;
	}

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public Long getAssetId()
	{
		return assetId;
	}

	public void setAssetId(Long assetId)
	{
		this.assetId = assetId;
	}

	public String getAssetName()
	{
		return assetName;
	}

	public void setAssetName(String assetName)
	{
		this.assetName = assetName;
	}

	public String getJsonAsset()
	{
		return jsonAsset;
	}

	public void setJsonAsset(String jsonAsset)
	{
		this.jsonAsset = jsonAsset;
	}

	public Long getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(Long customerId)
	{
		this.customerId = customerId;
	}

	public String getAssetPosition()
	{
		return assetPosition;
	}

	public void setAssetPosition(String assetPosition)
	{
		this.assetPosition = assetPosition;
	}

	public String getJsonData()
	{
		return jsonData;
	}

	public void setJsonData(String jsonData)
	{
		this.jsonData = jsonData;
	}

	public String getProperties()
	{
		return properties;
	}

	public void setProperties(String properties)
	{
		this.properties = properties;
	}

	public Long getTtl()
	{
		return ttl;
	}

	public void setTtl(Long ttl)
	{
		this.ttl = ttl;
	}

	public String getSourceType()
	{
		return sourceType;
	}

	public void setSourceType(String sourceType)
	{
		this.sourceType = sourceType;
	}

	public String getJsonSourceInfo()
	{
		return jsonSourceInfo;
	}

	public void setJsonSourceInfo(String jsonSourceInfo)
	{
		this.jsonSourceInfo = jsonSourceInfo;
	}

	public Long getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(Long sourceId)
	{
		this.sourceId = sourceId;
	}
}
