package no.fenreza.findit.services.cassandra;

import java.util.Date;

/**
 * One state change: at the timestamp the state named key went from previous to value.
 */
public class State
{
	private Date timestamp;
	private String key;
	private String value;
	private String previous;

	public State(Date timestamp, String key, String value, String previous)
	{
		this.timestamp = timestamp;
		this.key = key;
		this.value = value;
		this.previous = previous;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	public String getPrevious()
	{
		return previous;
	}
}
