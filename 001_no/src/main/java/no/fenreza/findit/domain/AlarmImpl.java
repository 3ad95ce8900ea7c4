/*
 * Persists alarms and log events to the LOG_EVENT table through JPA, with the mappings on the
 * getters so JPA reads and writes properties through them. Some getters derive values. getTitle
 * falls back to the deprecated argumentsasstring column, and getLastUpdated falls back through the
 * ack and creation dates. getLogLevelCode turns the numeric level into a code. The deprecated type
 * and messagepatternkey columns stay mapped, but their getters return an empty string and their
 * setters discard what is loaded.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;

/**
 * <h1>The Alarm class</h1>
 * <p>
 * defines the entity and table structure used for making database persistence
 * of alarms occurring during processing
 */

@Entity
@Table(name = "LOG_EVENT")
public class AlarmImpl implements Alarm, Serializable {

	private static final long serialVersionUID = 8661227020423691442L;

	private Long id;

	private String resourceId;

	/**
	 * Set to the construction time; getDateCreated's column is not updatable, so the inserted
	 * value is the one kept.
	 */
	private Date dateCreated = new Date();

	private Date lastUpdated = null;

	private Date dateAcked = null;

	private Date firstAssignedAt = new Date();

	private FinditUserImpl assignee = null;

	private String ackComment;

	private CustomerImpl owner = null;

	// Customer acting as alarm center
	private CustomerImpl alarmCenter = null;
	
	private FinditUserImpl user = null;

	/**
	 * Defaulted to FALSE and set only through a primitive boolean setter, so isAckNeeded never
	 * unboxes a null.
	 */
	private Boolean ackNeeded = Boolean.FALSE;

	private FinditUserImpl ackedBy;

	private Boolean autoAcked = Boolean.FALSE;

	private AssetImpl asset;

	private SensorDeviceImpl device;

	private RuleImpl rule;

	private LocationImpl zone;

	private PositionImpl position;

	private PositionImpl trigger;

	// WARNING = -1,
	private Long logLevel = 0l;

	private String alarmType;

	private String alarmZone;

	private String procedure;

	private String meta;
	
	private String title;

	private String text;
	
	/**
	 * argumentsAsString is DEPRECATED. use title instead.
	 */
	private String argumentsAsString;

	
	/**
	 * Returns title when it is non-empty, otherwise the deprecated argumentsAsString value, so
	 * rows holding only that column still show a title.
	 */
	@Override
	public String getTitle() {
		if (title != null && !title.isEmpty())
			return title;
		
		return getDeprecatedArgumentsAsString();
	}
	/**
	 * Writes the same value to the deprecated column as well, keeping getTitle's fallback equal to
	 * it.
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;
		setDeprecatedArgumentsAsString(title);
	}
	
	@Override
	@Column(columnDefinition = "TEXT")
	public String getText() {
		return text;
	}
	@Override
	public void setText(String text) {
		this.text = text;
	}
	
	
	/**
	 * Starts at construction time like dateCreated and changes only through its own setter;
	 * setAssignee does not touch it.
	 */
	public Date getFirstAssignedAt() {
		return firstAssignedAt;
	}

	public void setFirstAssignedAt(Date firstAssignedAt) {
		this.firstAssignedAt = firstAssignedAt;
	}

	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public FinditUserImpl getAssignee() {
		return assignee;
	}

	public void setAssignee(FinditUserImpl assignee) {
		this.assignee = assignee;
	}

	/**
	 * Null until the provider generates a value when the entity is persisted.
	 */
	@Override
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	/**
	 * @return the stored resourceId; a random one in the web application, kept after the first call,
	 *         if none is stored, otherwise null
	 */
	@Override
	public String getResourceId() {
		// The mapping sits on the getters, so JPA persists what this returns. In the web
		// application an unset id gets a random UUID on first call, which is then kept; elsewhere
		// it yields null.
		return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString())
				: null) : resourceId;
	}

	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	@Column(nullable = false, updatable = false)
	public Date getDateCreated() {
		return dateCreated;
	}

	/**
	 * Uses lastUpdated if set, else dateAcked, else dateCreated: an alarm created and then acked
	 * with no explicit update reports the ack time.
	 */
	@Override
	public Date getLastUpdated() {
		return lastUpdated == null ? (dateAcked == null ? dateCreated : dateAcked) : lastUpdated;
	}

	public Date getDateAcked() {
		return dateAcked;
	}

	@Override
	@Column(columnDefinition = "text", nullable = true)
	public String getAckComment() {
		return ackComment;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public CustomerImpl getOwner() {
		return owner;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public FinditUserImpl getUser() {
		return user;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public AssetImpl getAsset() {
		return asset;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public SensorDeviceImpl getDevice() {
		return device;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public PositionImpl getPosition() {
		return position;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public PositionImpl getTrigger() {
		return trigger;
	}

	@Override
	@Column(nullable = true)
	public String getAlarmType() {
		return alarmType;
	}

	@Override
	@Column(nullable = true)
	public String getAlarmZone() {
		return alarmZone;
	}

	@Override
	@Column(nullable = true)
	public String getProcedure() {
		return procedure;
	}

	@Override
	@Column(nullable = false)
	public boolean isAckNeeded() {
		return ackNeeded;
	}

	public Boolean isAutoAcked() {
		return autoAcked;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public FinditUserImpl getAckedBy() {
		return ackedBy;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public RuleImpl getRule() {
		return rule;
	}

	@Override
	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public LocationImpl getZone() {
		return zone;
	}

	/**
	 * Not updatable, so a level changed with setLogLevel after insert is not written back.
	 */
	@Column(nullable = false, updatable = false)
	public Long getLogLevel() {
		return logLevel;
	}

	/**
	 * Transient, so it is derived on each call and never stored. Levels -1 to -9 give "warning",
	 * and -10 and below give "notification". Zero, positive or null give "red_alert". For example,
	 * -5 is a warning and -10 a notification.
	 */
	@Transient
	public String getLogLevelCode() {
		if (getLogLevel() != null && getLogLevel() < 0) {
			// "" = 0, warning = -1, notification = -10
			if (getLogLevel() < 0 && getLogLevel() > -10)
				return "warning";
			else
				return "notification";
		}
		return "red_alert";
	}

	@ManyToOne(optional = true, fetch = FetchType.LAZY)
	public CustomerImpl getAlarmCenter() {
		return alarmCenter;
	}
	public void setAlarmCenter(CustomerImpl customer) {
		this.alarmCenter = customer;
	}
	
	public void setLogLevel(Long logLevel) {
		this.logLevel = logLevel;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setDateAcked(Date acked) {
		this.dateAcked = acked;
	}

	public void setAckComment(String ackComment) {
		this.ackComment = ackComment;
	}

	public void setOwner(CustomerImpl customer) {
		this.owner = customer;
	}

	public void setUser(FinditUserImpl user) {
		this.user = user;
	}

	@Override
	public void setAckNeeded(boolean ackNeeded) {
		this.ackNeeded = ackNeeded;
	}

	public void setAutoAcked(Boolean autoAcked) {
		this.autoAcked = autoAcked;
	}

	public void setAckedBy(FinditUserImpl ackedBy) {
		this.ackedBy = ackedBy;
	}

	public void setAsset(AssetImpl eventAsset) {
		this.asset = eventAsset;
	}

	public void setDevice(SensorDeviceImpl device) {
		this.device = device;
	}

	public void setPosition(PositionImpl position) {
		this.position = position;
	}

	public void setTrigger(PositionImpl trigger) {
		this.trigger = trigger;
	}

	@Override
	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	@Override
	public void setRule(RuleImpl rule) {
		this.rule = rule;
	}

	@Override
	public void setZone(LocationImpl zone) {
		this.zone = zone;
	}

	@Override
	public void setAlarmZone(String alarmZone) {
		this.alarmZone = alarmZone;
	}

	@Override
	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}

	@Override
	@Column(columnDefinition = "TEXT")
	public String getMeta() {
		return meta;
	}
	
	@Override
	public void setMeta(String meta) {
		this.meta = meta;
	}
	
	
	
	/**
	 * type is DEPRECATED. use <alarmType> instead.
	 */
	@Column(name="type")
	@Deprecated
	public String getDeprecatedType() {
		// Always returns an empty string and the setter ignores its argument, so the type column
		// is written empty and loaded values are dropped.
		return "";
	}
	
	@Deprecated
	public void setDeprecatedType(String type) {
		
	}
	
	/**
	 * argumentsAsString is DEPRECATED. use <title> instead.
	 */
	@Deprecated @Column(name="argumentsasstring")
	public String getDeprecatedArgumentsAsString() {
		return argumentsAsString;
	}
	
	@Deprecated
	public void setDeprecatedArgumentsAsString(String messageArgumentsAsString) {
		this.argumentsAsString = messageArgumentsAsString;
	}
	
	/**
	 * messagePatternKey is DEPRECATED. use <text> and <meta> instead.
	 */
	@Deprecated
	@Column(name="messagepatternkey")
	public String getDeprecatedMessagePatternKey() {
		// Same as the type column: written as empty, and loaded values are discarded.
		return "";
	}
	
	@Deprecated
	public void setDeprecatedMessagePatternKey(String messageArgumentsAsString) {
		
	}
	

}
