/*
 * Mutable holder of one asset property history row, filled only through setters, with every field
 * starting null. The fields are independent: no setter derives, checks or updates another field.
 * Related pairs such as value and valueAsString, assetId and assetName, or latitude and longitude
 * therefore agree only if the caller sets both.
 */
package no.fenreza.findit.services.cassandra;

import java.util.Date;

/**
 * Plain holder of one asset property history row, with no behaviour beyond getters and setters.
 */
public class PropertyHistory
{
	private Date timestamp;
	/**
	 * A second Date next to timestamp; neither is derived from the other, and nothing orders them.
	 */
	private Date receptionTimestamp;
	private Long assetId;
	private String assetName;
	private Long customerId;
	private Long deviceId;
	private String name;
	/**
	 * Two separate identifiers with near-mirrored names follow; setting one leaves the other
	 * untouched, so take care not to swap them.
	 */
	private String typePropertyIdentifier;
	private String propertyTypeIdentifier;
	/**
	 * A Double wrapper, so null stays distinct from a value of zero.
	 */
	private Double value;
	/**
	 * Stored apart from value; nothing converts between the two.
	 */
	private String valueAsString;
	private String unit;
	private String type;
	private String observationType;
	/**
	 * No range is checked; any Double or null is accepted.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * A Long here, where DeviceHistory holds its ttl as a Date; this class defines no unit for it.
	 */
	private Long ttl;

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public Date getReceptionTimestamp()
	{
		return receptionTimestamp;
	}

	public void setReceptionTimestamp(Date receptionTimestamp)
	{
		this.receptionTimestamp = receptionTimestamp;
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

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTypePropertyIdentifier()
	{
		return typePropertyIdentifier;
	}

	public void setTypePropertyIdentifier(String typePropertyIdentifier)
	{
		this.typePropertyIdentifier = typePropertyIdentifier;
	}

	public String getPropertyTypeIdentifier()
	{
		return propertyTypeIdentifier;
	}

	public void setPropertyTypeIdentifier(String propertyTypeIdentifier)
	{
		this.propertyTypeIdentifier = propertyTypeIdentifier;
	}

	public Double getValue()
	{
		return value;
	}

	public void setValue(Double value)
	{
		this.value = value;
	}

	public String getValueAsString()
	{
		return valueAsString;
	}

	public void setValueAsString(String valueAsString)
	{
		this.valueAsString = valueAsString;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getObservationType()
	{
		return observationType;
	}

	public void setObservationType(String observationType)
	{
		this.observationType = observationType;
	}

	public Double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(Double latitude)
	{
		this.latitude = latitude;
	}

	public Double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(Double longitude)
	{
		this.longitude = longitude;
	}

	public Long getTtl()
	{
		return ttl;
	}

	public void setTtl(Long ttl)
	{
		this.ttl = ttl;
	}
}
