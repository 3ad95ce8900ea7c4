/*
 * Persists a beacon as a JPA entity built on PositionProviderImpl, adding owner, signal
 * calibration, sighting history and status fields. Several getters replace null with a default
 * (disabled false, share level PUBLIC, position errors 0, addend 0), so callers of those never see
 * null. Equality and hash come from the inherited id, and firstSeen keeps its first non-null value
 * until cleared.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class BeaconImpl extends PositionProviderImpl implements Beacon, Serializable {
    private static final long serialVersionUID = 9181149605139365832L;
    private String beaconCode;
    /**
     * Defaults are 1 and 0, but only the addend getter also covers a null stored value, so
     * getSignalStrengthModifier returns null after setSignalStrengthModifier(null).
     */
    private Double signalStrengthModifier = 1d;
    private Double signalStrengthAddend = 0d;

    private Customer owner;

    private boolean deleted = false;
    private Date lastSeen;
    private Date firstSeen;
    private SensorDevice lastSeenBy;
    private Double lastSeenRssi;
    /**
     * New beacons default to PUBLIC, unlike AssetTypeImpl, which starts at DEFAULT.
     */
    private ShareLevel shareLevel = ShareLevel.PUBLIC;
    private Boolean disabled;
    private Long positionErrors;

    @Override
    public Boolean isDisabled() {
        return disabled == null ? false : disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    @Enumerated(EnumType.STRING)
    public ShareLevel getShareLevel() {
        return shareLevel != null ? shareLevel : ShareLevel.PUBLIC;
    }

    public void setShareLevel(ShareLevel shareLevel) {
        this.shareLevel = shareLevel;
    }

    @Column(nullable = false)
    @Override
    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Fixed type code, marked transient so no column is mapped for it.
     */
    @Transient
    @Override
    public String getTypeCode() {
        return "beacon";
    }

    @Override
    public Double getLastSeenRssi() {
        return lastSeenRssi;
    }

    public void setLastSeenRssi(Double lastSeenRssi) {
        this.lastSeenRssi = lastSeenRssi;
    }

    @Override
    public Long getPositionErrors() {
        return positionErrors == null ? 0L : positionErrors;
    }

    public void setPositionErrors(Long positionErrors) {
        this.positionErrors = positionErrors;
    }

    /**
     * Fetched lazily, so the related device is loaded only when it is accessed.
     */
    @ManyToOne(targetEntity = SensorDeviceImpl.class, fetch = FetchType.LAZY)
    public SensorDevice getLastSeenBy() {
        return lastSeenBy;
    }

    public void setLastSeenBy(SensorDevice lastSeenBy) {
        this.lastSeenBy = lastSeenBy;
    }

    @ManyToOne(targetEntity = CustomerImpl.class, fetch = FetchType.LAZY)
    public Customer getOwner() {
        return owner;
    }

    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    public Date getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    @Override
    public Date getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(Date firstSeen) {
        // A non-null date is taken only while firstSeen is null, and null always clears it:
        // setting t1 then t2 leaves t1, while setting t1, null, t2 leaves t2.
        if (firstSeen == null || this.firstSeen == null) {
            this.firstSeen = firstSeen;
        }
    }

    @Override
    public String getBeaconCode() {
        return beaconCode;
    }

    public void setBeaconCode(String beaconCode) {
        this.beaconCode = beaconCode;
    }

    @Override
    public Double getSignalStrengthModifier() {
        return signalStrengthModifier;
    }

    public void setSignalStrengthModifier(Double signalStrengthModifier) {
        this.signalStrengthModifier = signalStrengthModifier;
    }

    @Override
    public Double getSignalStrengthAddend() {
        if (signalStrengthAddend == null) {
            return 0d;
        }
        return signalStrengthAddend;
    }

    public void setSignalStrengthAddend(Double signalStrengthAddend) {
        this.signalStrengthAddend = signalStrengthAddend;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the id alone. A beacon with a null id equals only itself.
        if (obj instanceof BeaconImpl) {
            BeaconImpl other = (BeaconImpl) obj;
            if (id == null) {
                // Unsaved beacons compare by reference, so two distinct new instances are never
                // equal.
                return this == other;
            } else {
                // Any BeaconImpl, including a subclass instance, with the same id is equal; one
                // with a null id is unequal to a saved beacon.
                return id.equals(other.getId());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (id == null) {
            // All unsaved beacons hash to 0, matching equals; the hash changes once an id is
            // assigned, so a beacon put in a HashSet before saving may not be found there
            // afterwards.
            return 0;
        }
        return id.hashCode();
    }
}
