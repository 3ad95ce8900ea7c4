/*
 * Persists a sensor device as a JPA entity on top of the position-provider base class, holding its
 * identity, links to an owning customer, a service provider and a configuration, filter
 * bookkeeping, subscription dates and a message-rate measurement. Several map-valued settings are
 * stored as text columns and exposed as maps through MapToStringUtil. Each map getter deserializes
 * the stored string, and each map setter overwrites that string with the serialized map, so
 * editing a returned map changes nothing until it is passed back to a setter.
 * incrementMessagesPerTimeCounter and isMessagesPerHourOutdated share the three measurement
 * fields, and equality and hashing rest on the id alone.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.MapToStringUtil;

import org.hibernate.annotations.Index;

@Entity
public class SensorDeviceImpl extends PositionProviderImpl implements
        SensorDevice, Serializable {
    private static final long serialVersionUID = -3876671176820609531L;

    /**
     * 3,600,000 ms; scales a count measured over some number of milliseconds up to a per-hour
     * rate.
     */
    private static final long MILLIS_PER_HOUR = 60 * 60 * 1000;

    private String uuid;
    private String sensorDeviceType;

    private Customer owner;
    private boolean positioned = false;
    private String subscriptionCriteria;
    private boolean deleted = false;
    private boolean tracked = false;
    /**
     * Unlike the primitive flags above, this wrapper starts out null, and isActive returns it
     * unchanged, so callers can receive null.
     */
    private Boolean active;

    // Exposed through getTransitiveToPermanentMode()
    private Boolean transitiveToPermanentMode;

    /**
     * Expiry for the transitive-to-permanent mode; while it is null the mode reads false even if
     * the flag is set.
     */
    private Date transitiveToPermanentEndTime;

    private String additionalPropertiesString;

    private String origin;
    private Long customerId;
    private Long serviceProviderId;
    private ServiceProvider serviceProvider;

    private SensorDeviceConfiguration sensorDeviceConfiguration;
    private Long lastFilterPoll;
    private Long nextFilterTimeout;
    private String nextTimeoutPerFilterString;
    private Long delayBeforeGpsTrust;
    private Long lastBeaconUpdate;
    private Date lastSeen;

    private String filterConfigString;
    private String filterStateString;
    private String primaryPropertiesString;
    private String accumulatedPropertiesString;
    private String commandPropertiesString;

    private BillingDeviceSubscription subscription;
    private Date subscriptionChanged;
    private Date subscriptionStart;
    private Date subscriptionEnd;

    /**
     * Last computed rate; it changes only when a measurement window completes in
     * incrementMessagesPerTimeCounter.
     */
    private Double messagesPerHour;

    /**
     * Start of the current measurement window; null until the first message is counted.
     */
    private Date messagesPerTimeMeasurement;
    /**
     * Messages counted since the window start; reset to 0 each time a rate is computed.
     */
    private Long messagesPerTimeCounter;

    public SensorDeviceImpl() {
        super();
    }

    /**
     * Sets only id and owner, so getCustomerId resolves through the owner because customerId stays
     * null.
     */
    public SensorDeviceImpl(Long id, Customer owner) {
        this.id = id;
        this.owner = owner;
    }

    /**
     * Fills the inherited id, timeStamp and counter fields directly; owner stays null, so
     * getCustomerId relies on the customerId given here.
     */
    public SensorDeviceImpl(Long id, Long customerId, boolean tracked,
            Long timestamp, Long counter) {
        this.id = id;
        this.customerId = customerId;
        this.tracked = tracked;
        this.timeStamp = timestamp;
        this.counter = counter;
    }

    public SensorDeviceImpl(Long id, Long customerId, boolean tracked,
            Long timestamp, Long counter, Long delayBeforeGpsTrust,
            Long lastBeaconUpdate) {
        // Chains to the five-argument constructor and then adds the two timing fields.
        this(id, customerId, tracked, timestamp, counter);
        this.delayBeforeGpsTrust = delayBeforeGpsTrust;
        this.lastBeaconUpdate = lastBeaconUpdate;
    }

    public SensorDeviceImpl(Long id,
            String name,
            String uuid,
            SensorDeviceConfiguration sensorDeviceConfiguration,
            Long customerId,
            Long serviceProviderId,
            boolean tracked,
            Long timestamp,
            Long counter,
            Long validCounter,
            Long delayBeforeGpsTrust,
            Long lastBeaconUpdate,
            String nextTimeoutPerFilterString,
            Long nextFilterTimeout,
            String filterConfigString,
            String filterStateString,
            String sensorDeviceType,
            String accumulatedPropertiesString,
            Boolean transitiveToPermanentMode,
            Date transitiveToPermanentEndTime,
            Date lastSeen,
            Date lastValidPositionTimeStamp,
            Double messagesPerHour,
            Date messagesPerTimeMeasurement,
            Long messagesPerTimeCounter,
            String primaryPropertiesString,
            Date lastLocationTimeStamp,
            String resourceId,
            String description
    ) {
        // Builds the entity from flat values without owner or service provider objects, so the
        // provider is known only through serviceProviderId.
        this(id, customerId, tracked, timestamp, counter, delayBeforeGpsTrust,
                lastBeaconUpdate);
        setName(name);

        this.serviceProviderId = serviceProviderId;
        this.messagesPerHour = messagesPerHour;
        this.messagesPerTimeMeasurement = messagesPerTimeMeasurement;
        this.messagesPerTimeCounter = messagesPerTimeCounter;

        this.filterConfigString = filterConfigString;
        this.filterStateString = filterStateString;
        this.setResourceId(resourceId);
        this.sensorDeviceType = sensorDeviceType;
        this.accumulatedPropertiesString = accumulatedPropertiesString;
        this.uuid = uuid;
        this.lastSeen = lastSeen;
        this.validCounter = validCounter;

        this.setDescription(description);

        this.sensorDeviceConfiguration = sensorDeviceConfiguration;
        this.primaryPropertiesString = primaryPropertiesString;
        this.setLastValidTimeStamp(lastValidPositionTimeStamp);
        // Stored raw through the setters; the expiry rule applies only when
        // getTransitiveToPermanentMode is read.
        this.setTransitiveToPermanentMode(transitiveToPermanentMode);
        this.setTransitiveToPermanentEndTime(transitiveToPermanentEndTime);

        this.lastLocationTimeStamp = lastLocationTimeStamp;

        this.nextTimeoutPerFilterString = nextTimeoutPerFilterString;
        this.nextFilterTimeout = nextFilterTimeout;
    }

    public @Deprecated
    Long getLastFilterPoll() {
        // Null maps to 0 so callers can do arithmetic on the result.
        return lastFilterPoll == null ? 0 : lastFilterPoll;
    }

    public @Deprecated
    void setLastFilterPoll(Long lastFilterPoll) {
        this.lastFilterPoll = lastFilterPoll;
    }

    @Override

    public Long getNextFilterTimeout() {
        return nextFilterTimeout;
    }

    @Override
    public void setNextFilterTimeout(Long nextFilterTimeout) {
        this.nextFilterTimeout = nextFilterTimeout;
    }

    @Override
    public Date getMessagesPerTimeMeasurement() {
        return messagesPerTimeMeasurement;
    }

    public void setMessagesPerTimeMeasurement(Date messagesPerTimeMeasurement) {
        this.messagesPerTimeMeasurement = messagesPerTimeMeasurement;
    }

    @Override
    public Long getMessagesPerTimeCounter() {
        // Null maps to 0, so the first increment yields 1 without separate initialisation.
        return messagesPerTimeCounter == null ? 0 : messagesPerTimeCounter;
    }

    public void setMessagesPerTimeCounter(Long messagesPerTimeCounter) {
        this.messagesPerTimeCounter = messagesPerTimeCounter;
    }

    // Counts a message; once the measure interval has passed, the rate is
    // extrapolated to messages per hour and the measurement restarts.
    @Transient
    public void incrementMessagesPerTimeCounter() {
        // One timestamp serves both the interval check and the rate, so both use the same elapsed
        // time.
        Date now = new Date();
        // The first counted message opens the window; its elapsed time is 0, so that call never
        // produces a rate.
        if (getMessagesPerTimeMeasurement() == null) {
            setMessagesPerTimeMeasurement(now);
        }
        setMessagesPerTimeCounter(getMessagesPerTimeCounter() + 1);

        // A rate is computed only when strictly more than the configured interval has passed,
        // which keeps the divisor above zero whenever the interval is not negative.
        if (now.getTime()
                - getMessagesPerTimeMeasurement().getTime() > Environment
                        .getDeviceMeasureRateInterval()) {
            // The count includes this message. Example: 30 messages over 90,000 ms gives 3,600,000
            // / 90,000 = 40, and 30 × 40 = 1,200 messages per hour.
            setMessagesPerHour(
                    getMessagesPerTimeCounter() * ((double) MILLIS_PER_HOUR / (now.getTime()
                            - getMessagesPerTimeMeasurement().getTime())));
            // The next window starts from a fresh timestamp with an empty count, so this message
            // is not carried into it.
            setMessagesPerTimeMeasurement(new Date());
            setMessagesPerTimeCounter(0L);
        }
    }

    @Transient
    public boolean isMessagesPerHourOutdated() {
        Date now = new Date();
        Date then = getMessagesPerTimeMeasurement();
        // With no window start, elapsed time is 0 and the rate is never reported outdated.
        if (then == null) {
            then = now;
        }

        // The rate counts as outdated once the window is more than 120% of the interval old.
        // Example: an interval of 60,000 ms gives a threshold of 60,000 + 12,000 = 72,000 ms; the
        // 20% part is truncated to whole milliseconds.
        if (now.getTime()
                - then.getTime() > Environment
                        .getDeviceMeasureRateInterval()
                        + (long) (Environment
                                .getDeviceMeasureRateInterval() * 0.2)) {
            return true;
        }
        return false;
    }

    @Override
    public Double getMessagesPerHour() {
        // Null maps to 0 until a rate has been computed.
        return messagesPerHour == null ? 0 : messagesPerHour;
    }

    public void setMessagesPerHour(Double messagesPerHour) {
        this.messagesPerHour = messagesPerHour;
    }

    @Override
    @Transient
    public Long getCustomerId() {

        // A stored customerId wins. The owner is consulted only when that field is null, and null
        // is returned when neither is available.
        if (customerId != null) {

            return customerId;

        } else if (getOwner() != null) {

            return getOwner().getId();
        } else {

            return null;
        }

    }

    @Override
    @Transient
    public Long getServiceProviderId() {

        // Same precedence as getCustomerId: the stored id first, then the associated provider's
        // id, otherwise null.
        if (serviceProviderId != null) {

            return serviceProviderId;

        } else if (getServiceProvider() != null) {

            return getServiceProvider().getId();

        } else {

            return null;
        }

    }

    /**
     * Fetched lazily, unlike the configuration, which is loaded eagerly.
     */
    @Override
    @ManyToOne(targetEntity = CustomerImpl.class, fetch = FetchType.LAZY)
    public Customer getOwner() {
        return this.owner;
    }

    @Override
    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    @ManyToOne(targetEntity = ServiceProviderImpl.class, fetch = FetchType.LAZY)
    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    @Override
    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    @ManyToOne(targetEntity = SensorDeviceConfigurationImpl.class, fetch = FetchType.EAGER)
    public SensorDeviceConfiguration getSensorDeviceConfiguration() {
        return sensorDeviceConfiguration;
    }

    @Override
    public void setSensorDeviceConfiguration(
            SensorDeviceConfiguration sensorDeviceConfiguration) {
        this.sensorDeviceConfiguration = sensorDeviceConfiguration;
    }

    @Override
    @Transient
    public String getIdentifierCode() {
        // The uuid doubles as the identifier code, so this is null until a uuid is set.
        return this.uuid;
    }

    @Override
    @Transient
    public String getTypeCode() {
        // Fixed code shared by every instance of this class, independent of sensorDeviceType.
        return "sensorDevice";
    }

    @Override
    public Date getLastSeen() {
        return lastSeen;
    }

    @Override
    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    @Override
    public String getSensorDeviceType() {
        return sensorDeviceType;
    }

    @Override
    public void setSensorDeviceType(String sensorDeviceType) {
        this.sensorDeviceType = sensorDeviceType;
    }

    // getters + setters
    @Override
    @Index(name = "IDX_UUID")
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public Long getDelayBeforeGpsTrust() {
        return delayBeforeGpsTrust;
    }

    public void setDelayBeforeGpsTrust(Long delayBeforeGpsTrust) {
        this.delayBeforeGpsTrust = delayBeforeGpsTrust;

    }

    @Override
    public Long getLastBeaconUpdate() {
        return lastBeaconUpdate;
    }

    @Override
    public void setLastBeaconUpdate(Long lastBeaconUpdate) {
        this.lastBeaconUpdate = lastBeaconUpdate;
    }

    @Override
    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    @Override
    public boolean isTracked() {
        return this.tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    @Override
    public Boolean isActive() {
        return this.active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @Override
    public boolean isPositioned() {
        return positioned;
    }

    @Override
    public void setPositioned(boolean positioned) {
        this.positioned = positioned;
    }

    @Override
    public String getSubscriptionCriteria() {
        return subscriptionCriteria;
    }

    @Override
    public void setSubscriptionCriteria(String subscriptionCriteria) {
        this.subscriptionCriteria = subscriptionCriteria;
    }

    /*************************************************/

    /* Equality functions */

    @Override
    public boolean equals(Object obj) {
        // Identity rests on id alone, so an instance without an id equals only itself.
        if (obj instanceof SensorDeviceImpl) {
            SensorDeviceImpl other = (SensorDeviceImpl) obj;
            if (this.id == null) {
                return this == other;
            } else {
                // An instance with an id never equals one without an id, because Long.equals(null)
                // is false.
                return this.id.equals(other.getId());
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: every id-less instance hashes to 0, and the hash changes once an
        // id is assigned, so such an instance should not sit in a hash-based collection across
        // that change.
        if (this.id == null) {
            return 0;
        } else {
            return this.id.hashCode();
        }
    }

    /**
     * Mapped as a non-null column; the primitive field already defaults to false.
     */
    @Column(nullable = false)
    @Override
    public boolean isDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @ManyToOne(targetEntity = BillingDeviceSubscriptionImpl.class, fetch = FetchType.LAZY)
    public BillingDeviceSubscription getSubscription() {
        return subscription;
    }

    // Only records a change time when the subscription actually changes
    public void setSubscription(BillingDeviceSubscriptionImpl subscription) {
        // Nothing happens when both are null, or when both are present and their getId() values
        // are equal under ==. Otherwise the change time is stamped and then the new value is
        // stored, and clearing a set subscription to null counts as a change.
        if (!(this.subscription == null && subscription == null)
                && !(this.subscription != null && subscription != null
                && subscription.getId() == this.subscription.getId())) {

            setSubscriptionChanged(new Date());
            this.subscription = subscription;
        }
    }

    public Date getSubscriptionChanged() {
        return subscriptionChanged;
    }

    public void setSubscriptionChanged(Date subscriptionChanged) {
        this.subscriptionChanged = subscriptionChanged;
    }

    public Date getSubscriptionStart() {
        return subscriptionStart;
    }

    public void setSubscriptionStart(Date subscriptionStart) {
        this.subscriptionStart = subscriptionStart;
    }

    public Date getSubscriptionEnd() {
        return subscriptionEnd;
    }

    public void setSubscriptionEnd(Date subscriptionEnd) {
        this.subscriptionEnd = subscriptionEnd;
    }

    @Override
    public void setAdditionalPropertiesString(
            String additionalPropertiesString) {
        this.additionalPropertiesString = additionalPropertiesString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getAdditionalPropertiesString() {
        // Empty string instead of null, so the matching map getter always hands MapToStringUtil a
        // non-null value.
        if (additionalPropertiesString == null) {
            return "";
        }
        return additionalPropertiesString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getCommandPropertiesString() {
        // Unlike most text getters here, this one returns null as stored.
        return commandPropertiesString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public void setCommandPropertiesString(String commandPropertiesString) {
        this.commandPropertiesString = commandPropertiesString;

    }

    @Override
    public void setFilterConfigString(String filterConfigString) {
        this.filterConfigString = filterConfigString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getFilterConfigString() {
        // Same null-to-empty default as the additional properties string.
        if (filterConfigString == null) {
            return "";
        }
        return filterConfigString;
    }

    @Override
    public void setNextTimeoutPerFilterString(
            String nextTimeoutPerFilterString) {
        this.nextTimeoutPerFilterString = nextTimeoutPerFilterString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getNextTimeoutPerFilterString() {
        // Returns null as stored, with no empty-string default.
        return nextTimeoutPerFilterString;
    }

    @Override
    public void setFilterStateString(String filterStateString) {
        this.filterStateString = filterStateString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getFilterStateString() {
        // Null becomes an empty string before it reaches the deserializer.
        if (filterStateString == null) {
            return "";
        }
        return filterStateString;
    }

    @Override
    public void setAccumulatedPropertiesString(
            String accumulatedPropertiesString) {
        this.accumulatedPropertiesString = accumulatedPropertiesString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getAccumulatedPropertiesString() {
        // Null becomes an empty string, as with the other filter and property strings.
        if (accumulatedPropertiesString == null) {
            return "";
        }
        return accumulatedPropertiesString;
    }

    @Override
    public void setPrimaryPropertiesString(String primaryPropertiesString) {
        this.primaryPropertiesString = primaryPropertiesString;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getPrimaryPropertiesString() {
        // Null becomes an empty string, as with the other property strings.
        if (primaryPropertiesString == null) {
            return "";
        }
        return primaryPropertiesString;
    }

    @Override
    @Transient
    public Map<String, String> getCommandProperties() {
        // Passes the raw stored value, which may be null, to the deserializer.
        return MapToStringUtil
                .deserializeMapFromString(this.getCommandPropertiesString());
    }

    @Override
    @Transient
    public void setCommandProperties(Map<String, String> props) {
        // Replaces the whole stored string; existing entries are not merged with the new map.
        this.setCommandPropertiesString(MapToStringUtil
                .serializeMapToString(props));
    }

    @Override
    @Transient
    public Map<String, String> getAdditionalProperties() {
        return MapToStringUtil
                .deserializeMapFromString(this.getAdditionalPropertiesString());
    }

    @Override
    @Transient
    public void setAdditionalProperties(Map<String, String> props) {
        this.setAdditionalPropertiesString(MapToStringUtil
                .serializeMapToString(props));
    }

    @Override
    @Transient
    public Map<String, String> getFilterState() {
        return MapToStringUtil
                .deserializeMapFromString(this.getFilterStateString());
    }

    @Override
    @Transient
    public void setFilterState(Map<String, String> props) {
        // Writes through the setter, so the stored string is the serialized form of exactly this
        // map.
        this.setFilterStateString(MapToStringUtil.serializeMapToString(props));
    }

    @Override
    @Transient
    public Map<String, String> getFilterConfig() {
        return MapToStringUtil
                .deserializeMapFromString(this.getFilterConfigString());
    }

    @Override
    @Transient
    public void setFilterConfig(Map<String, String> props) {
        this.setFilterConfigString(MapToStringUtil.serializeMapToString(props));
    }

    @Override
    @Transient
    public Map<String, String> getAccumulatedProperties() {
        return MapToStringUtil
                .deserializeMapFromString(this.getAccumulatedPropertiesString());
    }

    @Override
    @Transient
    public void setAccumulatedProperties(Map<String, String> accumulatedProperties) {
        this.setAccumulatedPropertiesString(MapToStringUtil
                .serializeMapToString(accumulatedProperties));
    }

    @Override
    @Transient
    public Map<String, String> getPrimaryProperties() {
        return MapToStringUtil
                .deserializeMapFromString(this.getPrimaryPropertiesString());
    }

    @Override
    @Transient
    public void setPrimaryProperties(Map<String, String> primaryProperties) {
        this.setPrimaryPropertiesString(MapToStringUtil
                .serializeMapToString(primaryProperties));
    }

    @Override
    @Transient
    public Map<String, String> getNextTimeoutPerFilter() {
        // Passes the raw stored value, which may be null, since this getter has no empty-string
        // default.
        return MapToStringUtil.deserializeMapFromString(this
                .getNextTimeoutPerFilterString());
    }

    @Override
    @Transient
    public void setNextTimeoutPerFilter(Map<String, String> nextTimeoutPerFilter) {
        this.setNextTimeoutPerFilterString(MapToStringUtil
                .serializeMapToString(nextTimeoutPerFilter));
    }

    // True only while the mode is set and its end time has not passed
    public Boolean getTransitiveToPermanentMode() {

        if (transitiveToPermanentMode == null) {
            return false;
        }
        if (!transitiveToPermanentMode) {
            return false;
        }

        if (transitiveToPermanentEndTime == null) {
            return false;
        }

        // Example: with an end time one minute in the past, this returns false while the stored
        // flag stays true.
        if (transitiveToPermanentMode
                && new Date().getTime() > transitiveToPermanentEndTime
                        .getTime()) {
            return false;
        }

        // Reached only when the flag is true and the current time is at or before the end time.
        return transitiveToPermanentMode;
    }

    public void setTransitiveToPermanentMode(
            Boolean transitiveToPermanentMode) {
        this.transitiveToPermanentMode = transitiveToPermanentMode;
    }

    public Date getTransitiveToPermanentEndTime() {
        return transitiveToPermanentEndTime;
    }

    public void setTransitiveToPermanentEndTime(Date transitiveToPermanentEndTime) {
        this.transitiveToPermanentEndTime = transitiveToPermanentEndTime;
    }

    @Override
    @Transient
    public void beginTransitiveToPermanent(Date endTime) {
        // Sets the flag and end time together. A null endTime, or one already in the past, leaves
        // the mode reading false.
        setTransitiveToPermanentMode(true);
        setTransitiveToPermanentEndTime(endTime);
    }
}
