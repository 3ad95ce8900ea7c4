/*
 * Stores a tag as a JPA entity that extends PositionProviderImpl and inherits its id and counters
 * from it. The sensor device and customer links are lazy many-to-one associations. The identifier
 * code and type code are computed and not stored. The customer id comes from a
 * constructor-supplied value when there is one, otherwise from the owner. Equality and the hash
 * code both follow the inherited id.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class TagImpl extends PositionProviderImpl implements Tag, Serializable {

	
	//*********************************************************************************************
    //* Constants
    //*********************************************************************************************
    
    private static final long serialVersionUID = 9181149605139366546L;
    
    //*********************************************************************************************
    //* Private Attributes
    //*********************************************************************************************    

    private String tagCode;
    private Customer owner;
    private boolean tracked = false;
    /**
     * Mapped as a non-null column through isDeleted. Being a primitive, it starts as false, so a
     * new tag is never written with a null there.
     */
    private boolean deleted = false;
    private SensorDevice stuckTo;

    private Date lastSeen;
    private SensorDevice lastSeenBy;
    private Double lastSeenRssi;

    private Long customerId;
    
    //*********************************************************************************************
    //* Constructors
    //*********************************************************************************************
    
    public TagImpl() {
    	
    }
    
    /**
     * The constructors chain: id and code first, then the two counters through inherited setters,
     * then the customer id. Each longer constructor delegates to the shorter one.
     */
    public TagImpl(Long id, String tagCode) {
    	this.setId(id);
    	this.setTagCode(tagCode);
    }

    public TagImpl(Long id, String tagCode, Long counter, Long validCounter) {
        this(id,tagCode);
        this.setCounter(counter);
        this.setValidCounter(validCounter);
    }

    public TagImpl(Long id, String tagCode, Long counter, Long validCounter, Long customerId) {
        this(id, tagCode, counter, validCounter);
        this.customerId = customerId;
    }

    //*********************************************************************************************
    //* Method  Overrides
    //*********************************************************************************************

    @Transient
    @Override
    public Long getCustomerId() {
        // A customer id given to the constructor wins over the owner. For example, new TagImpl(1L,
        // "x", 0L, 0L, 7L) returns 7 even when its owner has id 9. Without that value, the owner's
        // id is returned.
        if (customerId != null) {
            return customerId;
        }
        if (getOwner() != null) {
            return getOwner().getId();
        }
        // Neither a stored customer id nor an owner is present.
        return null;
    }

    /**
     * Lazy: the device is fetched only when accessed, which needs an open persistence context for
     * a loaded tag.
     */
    @Override
    @ManyToOne(targetEntity = SensorDeviceImpl.class, fetch = FetchType.LAZY)
    public SensorDevice getLastSeenBy() {
        return lastSeenBy;
    }

    public void setLastSeenBy(SensorDevice lastSeenBy) {
        this.lastSeenBy = lastSeenBy;
    }

    @Override
    @ManyToOne(targetEntity = SensorDeviceImpl.class, fetch = FetchType.LAZY)
    public SensorDevice getStuckTo() {
        return stuckTo;
    }

    public void setStuckTo(SensorDevice stuckTo) {
        this.stuckTo = stuckTo;
    }

    @Override
    @Transient
	public String getIdentifierCode() {
		return tagCode;
	}

	@Override
	@Transient
	public String getTypeCode() {
		// A fixed type code that is not stored, and is the same for every tag.
		return "tag";
	}

	/**
	 * Non-null column, matching the primitive field, which can never hold null.
	 */
	@Column(nullable=false)
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

    @Override
    @ManyToOne(targetEntity = CustomerImpl.class, fetch=FetchType.LAZY)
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
	public Double getLastSeenRssi() {
        return lastSeenRssi;
    }

    public void setLastSeenRssi(Double lastSeenRssi) {
        this.lastSeenRssi = lastSeenRssi;
    }

    @Override
    public String getTagCode() {
		return tagCode;
	}
	
	@Override
	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	@Override
	public boolean isTracked() {
		return tracked;
	}

	@Override
	public void setTracked(boolean tracked) {
		this.tracked = tracked;
	}

	/**
	 * Equality is by id. An unsaved tag with a null id equals only itself, and a tag equals any other
	 * with the same id. other.getId() is used instead of other.id so that a lazy proxy subclass
	 * still answers with its id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TagImpl)  {
			TagImpl other = (TagImpl)obj;
			if (this.id == null ) {
				return this == other;
			}
			return this.id.equals(other.getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// All unsaved tags hash to 0. This stays consistent with equals, because an unsaved tag
		// equals only itself.
		if (this.id == null) return 0;
		return this.id.hashCode();
	}
	
}
