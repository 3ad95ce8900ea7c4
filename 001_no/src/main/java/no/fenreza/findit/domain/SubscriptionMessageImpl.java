/*
 * Maps a subscription message to the SUBSCRIPTION_MESSAGE table, with the persistence provider
 * generating the numeric id. The JPA annotations sit on the getters, so the provider reads and
 * writes state through the getter and setter pairs. Each pair copies one field directly, except
 * the two flag getters, which turn a null field into false.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SUBSCRIPTION_MESSAGE")
public class SubscriptionMessageImpl implements SubscriptionMessage, Serializable {

	
	   //*********************************************************************************************
	   //* Constants
	   //*********************************************************************************************
	
	   private static final long serialVersionUID = 1L;

	    //*********************************************************************************************
	    //* Private Attributes
	    //*********************************************************************************************

	   	private Long id;
	   	private Date timestamp;
	   	/**
	   	 * Filled in when the object is built, so a new message carries its construction time
	   	 * unless setCreated replaces it. Loading a row also calls setCreated, which overwrites
	   	 * this value with the stored date.
	   	 */
	   	private Date created = new Date();
	   	private Long customerId;
	   	private String subscriptionId;
	   	private String messageId;
	    private String data;
	    private String dataContentType;
	    private Boolean delivered;
	    private Boolean failed;
	    private String deliveryData;
	    private Date deliveredAt;
	    private Date failedAt;
	    
	    //*********************************************************************************************
	    //* Constructor
	    //*********************************************************************************************
	    
    public SubscriptionMessageImpl() {
    }
    
	@Id @GeneratedValue
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }

	@Override
	public String getMessageId() {
		return messageId;
	}

	@Override
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public Boolean getDelivered() {
		// A null field reads as false, so callers can unbox the result without a null check.
		// Because the provider reads through this getter, a flush also stores false for a message
		// whose field was never set.
		return delivered == null ? false : delivered;
	}

	@Override
	public void setDelivered(Boolean delivered) {
		this.delivered = delivered;
	}

	@Override
	public Boolean getFailed() {
		// Same null-to-false rule as getDelivered.
		return failed == null ? false : failed;
	}

	@Override
	public void setFailed(Boolean failed) {
		this.failed = failed;
	}

	@Override
	public Date getFailedAt() {
		return failedAt;
	}

	@Override
	public void setFailedAt(Date failedAt) {
		this.failedAt = failedAt;
	}

	@Override
	public Date getDeliveredAt() {
		return deliveredAt;
	}

	@Override
	public void setDeliveredAt(Date deliveredAt) {
		this.deliveredAt = deliveredAt;
	}

	@Override
	public Date getTimestamp() { return timestamp; }

	@Override
	public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

	@Override
	public Date getCreated() { return created; }

	@Override
	public void setCreated(Date created) { this.created = created; }

	@Override
	public String getSubscriptionId() { return subscriptionId; }

	@Override
	public void setSubscriptionId(String subscriptionId) { this.subscriptionId = subscriptionId; }

	/**
	 * Declares the column as TEXT instead of the provider's default string column, so payloads
	 * longer than the default length still fit.
	 */
	@Override
	@Column(columnDefinition = "TEXT")
	public String getData() { return data; }

	@Override
	public void setData(String data) { this.data = data; }

	/**
	 * Same TEXT mapping as the payload, for the delivery data.
	 */
	@Override
	@Column(columnDefinition = "TEXT")
	public String getDeliveryData() { return deliveryData; }

	@Override
	public void setDeliveryData(String deliveryData) { this.deliveryData = deliveryData; }

	@Override
	public String getDataContentType() { return dataContentType; }

	@Override
	public void setDataContentType(String dataContentType) { this.dataContentType = dataContentType; }

	@Override
	public Long getCustomerId() { return customerId;	}
	@Override
	public void setCustomerId(Long customerId) { this.customerId = customerId; }

	@Override
	public String toString() {
		// Leaves out id, timestamp, messageId, data and deliveryData, so the payload never appears
		// in log output. Delivered and failed print the raw fields, so an unset flag shows as null
		// here, while its getter returns false.
		final StringBuilder sb = new StringBuilder("SubscriptionMessageImpl{");
		sb.append("created=").append(created);
		sb.append(", customerId=").append(customerId);
		sb.append(", subscriptionId='").append(subscriptionId).append('\'');
		sb.append(", dataContentType='").append(dataContentType).append('\'');
		sb.append(", delivered=").append(delivered);
		sb.append(", failed=").append(failed);
		sb.append(", deliveredAt=").append(deliveredAt);
		sb.append(", failedAt=").append(failedAt);
		sb.append('}');
		return sb.toString();
	}
}
