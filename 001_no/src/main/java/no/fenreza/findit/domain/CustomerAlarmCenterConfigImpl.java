/*
 * Persistent JPA entity that links a subscribing customer to an alarm-center customer, holding the
 * level range, the approval, response and revocation dates, and the connection options of that
 * link. Mapping annotations sit on the getters, so the persistence provider reads and writes state
 * through the getter and setter pairs rather than the fields, and any logic in a getter affects
 * what is stored. A new instance starts with a creation time of now, sharing off, active on and
 * both connection flags off. Approval, response and revocation stay null until set, and both
 * customer sides are lazy many-to-one associations to CustomerImpl.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * Every getter/setter pair here without a transient marker becomes a column or join of
 * CUSTOMER_ALARM_CENTER_CONFIG, because the identifier annotation on getId selects property
 * access.
 */
@Entity
@Table(name = "CUSTOMER_ALARM_CENTER_CONFIG")
public class CustomerAlarmCenterConfigImpl implements CustomerAlarmCenterConfig, Serializable {

    private static final long serialVersionUID = 1L;

    private Long              id;
    private String            resourceId;

    private CustomerImpl    customer                = null;
    /**
     * Lower and upper bounds of the level range, both 0 on a new instance; nothing in this class
     * compares the two.
     */
    private Long            minimumLevel            = 0L;
    private Long            maximumLevel            = 0L;
    /**
     * The constructor overwrites this with the construction time, so the null initializer never
     * survives; a load from the database then replaces it through setCreated.
     */
    private Date            created                 = null;
    private CustomerImpl    alarmCenter             = null;
    /**
     * Stays null until setApprovedByAlarmCenter is called, so callers must test for null before
     * unboxing; true and false are the other two states.
     */
    private Boolean         approvedByAlarmCenter   = null;
    private Date            responded               = null;
    private Date            revoked                 = null;
    /**
     * These boxed flags start non-null, but a setter may still store null, and unboxing that value
     * throws NullPointerException.
     */
    private Boolean         sendViaAlarmCentreConnection = false;
    private Boolean         active = true;
    private String          alarmCentreConnectionId = null;
    private Boolean         acknowledgeAlarmsHandledByConnection = false;

    /**
     * Not initialized at the field; the constructor sets it to false instead.
     */
    private Boolean         shareContent;

    /**
     * Runs both for new objects and when the provider builds an instance for a loaded row; in the
     * second case the stored values then replace these defaults through the setters.
     */
    public CustomerAlarmCenterConfigImpl() {
        created = new Date();
        shareContent = false;
    }
    
    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getId()
     */
    @Override
    @Id()
    @GeneratedValue
    public Long getId() {
        return id;
    }

    /**
     * @param id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getShareContent()
     */
    @Override
    public Boolean getShareContent() {
        return shareContent;
    }

    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#setShareContent(java.lang.Boolean)
     */
    @Override
    public void setShareContent(Boolean shareContent) {
        this.shareContent = shareContent;
    }
    
    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getCreated()
     */
    @Override
    public Date getCreated() {
        return created;
    }

    /**
     * @param created
     */
    @Override
    public void setCreated(Date created) {
        this.created = created;
    }
    
    @Override
    public Date getRevoked() {
        return revoked;
    }

    /**
     * @param revoked
     */
    @Override
    public void setRevoked(Date revoked) {
        this.revoked = revoked;
    }

    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getApprovedByAlarmCenter()
     */
    @Override
    public Boolean getApprovedByAlarmCenter() {
        return approvedByAlarmCenter;
    }

    /**
     * @param approvedByAlarmCenter
     */
    @Override
    public void setApprovedByAlarmCenter(Boolean approvedByAlarmCenter) {
        this.approvedByAlarmCenter = approvedByAlarmCenter;
    }
    
    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getActive()
     */
    @Override
    public Boolean getActive() {
        return active;
    }

    /**
     * @param active
     */
    @Override
    public void setActive(Boolean active) {
        this.active = active;
    }

    @Override
    public Boolean getAcknowledgeAlarmsHandledByConnection() {
        return acknowledgeAlarmsHandledByConnection;
    }

    /**
     * @param acknowledgeAlarmsHandledByConnection
     */
    public void setAcknowledgeAlarmsHandledByConnection(Boolean acknowledgeAlarmsHandledByConnection) {
        this.acknowledgeAlarmsHandledByConnection = acknowledgeAlarmsHandledByConnection;
    }
    
    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getResponded()
     */
    @Override
    public Date getResponded() {
        return responded;
    }

    /**
     * @param responded
     */
    @Override
    public void setResponded(Date responded) {
        this.responded = responded;
    }
    
    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getSendViaAlarmCentreConnection()
     */
    @Override
    public Boolean getSendViaAlarmCentreConnection() {
        return sendViaAlarmCentreConnection;
    }

    /**
     * @param sendViaAlarmCentreConnection
     */
    @Override
    public void setSendViaAlarmCentreConnection(Boolean sendViaAlarmCentreConnection) {
        this.sendViaAlarmCentreConnection = sendViaAlarmCentreConnection;
    }

    public String getResourceId() {
        // With no stored resourceId, a WEB application gets a random UUID on the first call, which
        // is then kept. Other application types get null. Under property access the value the
        // getter returns at flush is the one written.
        return resourceId == null ? Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID()
                .toString()) : null : resourceId;
    }

    /**
     * Setting a value before the first getResourceId call stops the WEB-only random UUID from
     * being generated.
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getMinimumLevel()
     */
    @Override
    public Long getMinimumLevel() {
        return minimumLevel;
    }

    /**
     * @param minimumLevel
     */
    @Override
    public void setMinimumLevel(Long minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getMaximumLevel()
     */
    @Override
    public Long getMaximumLevel() {
        return maximumLevel;
    }

    /**
     * @param maximumLevel
     */
    @Override
    public void setMaximumLevel(Long maximumLevel) {
        this.maximumLevel = maximumLevel;
    }

    /* (non-Javadoc)
     * @see no.fenreza.findit.domain.CustomerAlarmCenterConfig#getAlarmCenter()
     */
    @Override
    @ManyToOne(fetch = FetchType.LAZY)
    public CustomerImpl getAlarmCenter() {
        // Lazy, so the returned value may be an uninitialized proxy whose state loads on first
        // access; that load needs an open persistence context.
        return alarmCenter;
    }

    /**
     * @param customer the alarm center
     */
    @Override
    public void setAlarmCenter(CustomerImpl customer) {
        // The parameter is named customer but is stored as the alarm center, not as the
        // subscribing customer.
        this.alarmCenter = customer;
    }
    
    /**
     * The subscribing customer
     *
     * @return customer
     */
    @Override
    @ManyToOne(fetch = FetchType.LAZY)
    public CustomerImpl getCustomer() {
        return customer;
    }

    /**
     * @param customer
     */
    @Override
    public void setCustomer(CustomerImpl customer) {
        this.customer = customer;
    }
    
    /**
     * See {@link no.fenreza.findit.domain.CustomerAlarmCenterConfig#getAlarmCentreConnectionId()}.
     */
    @Override
    public String getAlarmCentreConnectionId() {
        // A plain string, null on a new instance; nothing here ties it to
        // sendViaAlarmCentreConnection.
        return alarmCentreConnectionId;
    }
    
    /**
     * See {@link no.fenreza.findit.domain.CustomerAlarmCenterConfig#setAlarmCentreConnectionId(String)}.
     * 
     * @param alarmCentreConnectionId
     */
    @Override
    public void setAlarmCentreConnectionId(String alarmCentreConnectionId) {
        this.alarmCentreConnectionId = alarmCentreConnectionId;
    }
}
