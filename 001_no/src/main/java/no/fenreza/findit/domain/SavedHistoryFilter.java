/*
 * Persistent saved filter for history searches, mapped to SAVED_HISTORY_FILTER through its getters
 * and linked to one customer. Most history getters replace a null field with a neutral default, so
 * a filter with nothing set spans all time up to now, allows any inaccuracy and has empty text.
 */
package no.fenreza.findit.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="SAVED_HISTORY_FILTER")
public class SavedHistoryFilter {
	
	// Fields
	// Actual
	private Long id;
	// Meta
	private String name;
	/**
	 * Typed as CustomerImpl while getCustomer returns the Customer interface, so the setter
	 * accepts only the concrete class.
	 */
	private CustomerImpl customer;
	// History
	private Boolean valid;
	private Boolean fromTimeEnabled;
	private Boolean toTimeEnabled;
	private Date fromTime;
	private Date toTime;
	private Double maxInaccuracy;
	private String textual;
	// Extra
	private String extraProperties;
	
	// Getters and Setters
	// Actual 
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	// Meta
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@ManyToOne(targetEntity = CustomerImpl.class)
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(CustomerImpl customer) {
		this.customer = customer;
	}
	
	// History
	public Boolean getValid() {
		// Unlike the other history getters, this returns the raw value, which may be null.
		return valid;
	}
	public void setValid(Boolean valid) {
		this.valid = valid;
	}
	public Boolean getFromTimeEnabled() {
		// Both enable flags read null as false, so an unset bound is treated as switched off.
		return fromTimeEnabled != null ? fromTimeEnabled : false;
	}
	public void setFromTimeEnabled(Boolean fromTimeEnabled) {
		this.fromTimeEnabled = fromTimeEnabled;
	}
	public Boolean getToTimeEnabled() {
		return toTimeEnabled != null ? toTimeEnabled : false;
	}
	public void setToTimeEnabled(Boolean toTimeEnabled) {
		this.toTimeEnabled = toTimeEnabled;
	}
	public Date getFromTime() {
		// A null start becomes the epoch, new Date(0), so the range has no lower limit.
		return fromTime != null ? fromTime : new Date(0);
	}
	public void setFromTime(Date fromTime) {
		this.fromTime = fromTime;
	}
	public Date getToTime() {
		// A null end becomes the moment of the call, so each call returns a new, later time.
		return toTime != null ? toTime : new Date();
	}
	public void setToTime(Date toTime) {
		this.toTime = toTime;
	}
	public Double getMaxInaccuracy() {
		// A null limit becomes Double.MAX_VALUE, the largest possible limit.
		return maxInaccuracy != null ? maxInaccuracy : Double.MAX_VALUE;
	}
	public void setMaxInaccuracy(Double maxInaccuracy) {
		this.maxInaccuracy = maxInaccuracy;
	}
	public String getTextual() {
		// Null becomes an empty string, so callers can use the text without a null check;
		// getExtraProperties does the same.
		return textual != null ? textual : "";
	}
	public void setTextual(String textual) {
		this.textual = textual;
	}

	// Extra
	public String getExtraProperties() {
		return extraProperties != null ? extraProperties : "";
	}
	public void setExtraProperties(String extraProperties) {
		this.extraProperties = extraProperties;
	}
}
