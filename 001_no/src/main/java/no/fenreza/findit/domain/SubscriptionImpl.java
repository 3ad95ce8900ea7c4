/*
 * Persists a push subscription in the PUSH_API_SUBSCRIPTION table, using property access because
 * @Id sits on getId. Lists such as object ids, select and filter go through ListToStringUtil, and
 * the protocol and format maps go through MapToStringUtil, into string properties. The list and
 * map accessors are @Transient views that rebuild their value from the string on each call.
 * Several getters fill in defaults for unset values: active is true, the status is READY, the
 * counters are 0 and the failure-event flag is false. No equals or hashCode is defined, so
 * equality is object identity.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "PUSH_API_SUBSCRIPTION")
public class SubscriptionImpl implements Subscription {
	private Long id;
	private Date delivered;
	private Boolean active;
	private String subscriptionId;
	private Long customerId;
	private Long timeToLive;
	private String selectString;
	private String filterString;
	private String objectType;
	private String objectIdsString;
	private String protocolType;
	private String protocolDataString;
	private String formatType;
	private String formatDataString;
    private SubscriptionCommunicationStatus communicationStatus;
    private Long attempt;
    private Long messagesDelivered;
    private Long messagesFailed;
    private String errorData;
    private Date lastDelivered;
    private Date lastFailed;
    /**
     * Backs isGenerateEventOnFailure and setGenerateEventOnFailure; null reads as false.
     */
    private Boolean generateEventWhenFail;

	public SubscriptionImpl() {
		super();
	}

	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
    public Boolean isGenerateEventOnFailure() {
	return generateEventWhenFail == null ? false : generateEventWhenFail;
    }

	@Override
    public void setGenerateEventOnFailure(Boolean generateEventOnFailure) {
	this.generateEventWhenFail = generateEventOnFailure;
    }

	/**
	 * EnumType.STRING stores the constant name, such as TIMEOUT, so renaming a constant leaves
	 * existing rows without a matching value; messageKey plays no part in storage.
	 */
	@Override
	@Enumerated(EnumType.STRING)
    public SubscriptionCommunicationStatus getCommunicationStatus() {
	// default when unset
	return communicationStatus == null ? SubscriptionCommunicationStatus.READY : communicationStatus;
    }

	@Override
    public void setCommunicationStatus(SubscriptionCommunicationStatus communicationStatus) {
	this.communicationStatus = communicationStatus;
    }

	/**
	 * Null reads as 0, so callers can count without a null check: an unset attempt becomes 1 after
	 * setAttempt(getAttempt() + 1).
	 */
	@Override
	public Long getAttempt() {
		return attempt == null ? 0 : attempt;
    }

	@Override
	public void setAttempt(Long attempt) {
	this.attempt = attempt;
    }

	@Override
	public Long getMessagesDelivered() {
	return messagesDelivered == null ? 0 : messagesDelivered;
    }

	@Override
	public void setMessagesDelivered(Long delivered) {
	messagesDelivered = delivered;
    }

	@Override
	public Long getMessagesFailed() {
	return messagesFailed == null ? 0 : messagesFailed;
    }

	@Override
	public void setMessagesFailed(Long failed) {
	messagesFailed = failed;
    }

	@Override
    public String getErrorData() {
	return errorData;
    }

	@Override
    public void setErrorData(String errorData) {
	this.errorData = errorData;
    }

	@Override
	public Date getLastDelivered() {
	return lastDelivered;
    }

	@Override
	public void setLastDelivered(Date lastDelivered) {
	this.lastDelivered = lastDelivered;
    }

	@Override
	public Date getLastFailed() {
	return lastFailed;
    }

	@Override
	public void setLastFailed(Date lastFailed) {
	this.lastFailed = lastFailed;
    }

	@Override
	public Date getDelivered() {
		return delivered;
	}

	@Override
	public void setDelivered(Date delivered) {
		this.delivered = delivered;
	}

	@Override
	public String getSubscriptionId() {
		return subscriptionId;
	}

	@Override
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	/**
	 * An unset flag counts as active; only an explicit false shows the subscription as inactive
	 * through this getter.
	 */
	@Override
	public Boolean getActive() {
		return active == null ? true : active;
	}

	@Override
	public void setActive(Boolean active) {
		this.active = active;
	}

	@Override
	public Long getCustomerId() {
		return customerId;
	}

	@Override
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	@Override
	public String getProtocolType() {
		return protocolType;
	}

	@Override
	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	/**
	 * Stored form of protocolData in a TEXT column. Changing a map returned by getProtocolData
	 * does not alter this string unless the map is passed back through setProtocolData.
	 */
	@Column(columnDefinition = "TEXT")
	public String getProtocolDataString() {
		return protocolDataString;
	}

	public void setProtocolDataString(String protocolDataString) {
		this.protocolDataString = protocolDataString;
	}

	@Override
	@Transient
	public Map<String, String> getProtocolData() {
		return MapToStringUtil.deserializeMapFromString(getProtocolDataString());
	}

	@Override
	@Transient
	public void setProtocolData(Map<String, String> protocolData) {
		setProtocolDataString(MapToStringUtil.serializeMapToString(protocolData));
	}

	@Override
	public String getFormatType() {
		return formatType;
	}

	@Override
	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	/**
	 * Stored form of formatData, with the same rule: only setFormatData or this setter changes
	 * what is saved.
	 */
	@Column(columnDefinition = "TEXT")
	public String getFormatDataString() {
		return formatDataString;
	}

	public void setFormatDataString(String formatDataString) {
		this.formatDataString = formatDataString;
	}

	@Override
	@Transient
	public Map<String, String> getFormatData() {
		return MapToStringUtil.deserializeMapFromString(getFormatDataString());
	}

	@Override
	@Transient
	public void setFormatData(Map<String, String> formatData) {
		setFormatDataString(MapToStringUtil.serializeMapToString(formatData));
	}

	@Override
	public Long getTimeToLive() {
		return timeToLive;
	}

	@Override
	public void setTimeToLive(Long timeToLive) {
		this.timeToLive = timeToLive;
	}

	@Column(columnDefinition = "TEXT")
	public String getSelectString() {
		return selectString;
	}

	public void setSelectString(String selectString) {
		this.selectString = selectString;
	}

	@Override
	@Transient
	public List<String> getSelect() {
		return ListToStringUtil.deserialize(getSelectString());
	}

	@Override
	@Transient
	public void setSelect(List<String> select) {
		setSelectString(ListToStringUtil.serialize(select));
	}

	/**
	 * Under property access the property name, and so the derived column name, comes from this
	 * getter (filtersString), not from the field filterString.
	 */
	@Column(columnDefinition = "TEXT")
	public String getFiltersString() {
		return filterString;
	}

	public void setFiltersString(String filtersString) {
		this.filterString = filtersString;
	}

	@Override
	@Transient
	public List<String> getFilter() {
		return ListToStringUtil.deserialize(getFiltersString());
	}

	@Override
	@Transient
	public void setFilter(List<String> filter) {
		setFiltersString(ListToStringUtil.serialize(filter));
	}

	@Override
	@Transient
	public List<String> getObjectIds() {
		return ListToStringUtil.deserialize(getObjectIdsString());
	}

	@Override
	@Transient
	public void setObjectIds(List<String> oid) {
		setObjectIdsString(ListToStringUtil.serialize(oid));
	}

	/**
	 * Unlike the select, filter and data strings, this column has no TEXT definition, so it uses
	 * the provider's default string column.
	 */
	public String getObjectIdsString() {
		return objectIdsString;
	}

	public void setObjectIdsString(String objectIdsString) {
		this.objectIdsString = objectIdsString;
	}

	@Override
	public String getObjectType() {
		return objectType;
	}

	@Override
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * Shows the raw stored object-id string rather than the decoded list, and leaves out the
	 * protocol, format and delivery data.
	 */
	@Override
	public String toString() {
		return "Id: " + id + " subscriptionId: " + subscriptionId + " objectIds: " + objectIdsString + " objectType: "
				+ objectType + " customerId: " + customerId;
	}

}
