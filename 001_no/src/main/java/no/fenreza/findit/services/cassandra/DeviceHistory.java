/*
 * Mutable holder of one device history row, filled only through setters; every field starts null
 * and no setter checks its input.
 */
package no.fenreza.findit.services.cassandra;

import java.util.Date;

/**
 * Plain holder of one device history row, with no behaviour beyond getters and setters.
 */
public class DeviceHistory
{
	private Long customerId;
	private Long deviceId;
	private Date timestamp;
	/**
	 * A Date, so it holds a point in time rather than a duration.
	 */
	private Date ttl;
	private String data;
	/**
	 * Kept as a String, so no UUID format is checked.
	 */
	private String uuid;

	public Long getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(Long customerId)
	{
		this.customerId = customerId;
	}

	public Long getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(Long deviceId)
	{
		this.deviceId = deviceId;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public Date getTtl()
	{
		return ttl;
	}

	public void setTtl(Date ttl)
	{
		this.ttl = ttl;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
}
