package no.fenreza.findit.services.cassandra;

import java.util.Date;

/**
 * Number of events of one kind counted in the hour that starts at the timestamp.
 */
public class Count
{
	private Date timestamp;
	private String event;
	private long count;
	private long customerId;
	private long objectId;

	public Count(Date timestamp, String event, long count, long customerId, long objectId)
	{
		this.timestamp = timestamp;
		this.event = event;
		this.count = count;
		this.customerId = customerId;
		this.objectId = objectId;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public String getEvent()
	{
		return event;
	}

	public long getCount()
	{
		return count;
	}

	public long getCustomerId()
	{
		return customerId;
	}

	public long getObjectId()
	{
		return objectId;
	}
}
