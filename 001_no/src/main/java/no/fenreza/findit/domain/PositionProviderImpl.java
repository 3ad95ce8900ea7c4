/*
 * Persists a position-bearing entity in one table shared by its subclasses. setPosition always
 * stores the given position as the raw latest position (myPosition). It also copies the position
 * to the last valid position and to the flattened embedded columns when the position is null or
 * has outdoor or indoor data. A provider can instead be positioned by another one, and the
 * position getters then walk the positionedBy chain and read from the provider at its end.
 * Counters read as 0 while unset, and the valid counter falls back to the plain counter.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.FindItException;
import no.fenreza.findit.cfg.Environment;

/**
 * This entity holds positions in a way compatible with both {@link AssetImpl} and {@link SensorDeviceImpl}.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Table(name = "POSITION_PROVIDER")
public class PositionProviderImpl implements PositionProvider {

	/**
	 * Generated by persistence on save; until then getIdentifierCode returns the string "null".
	 */
	protected Long id;

	// Resource id; when unset, a random one is returned on read in the web application.
	private String resourceId;

	/**
	 * Null means never counted; getCounter reports it as 0.
	 */
	protected Long counter;
	/**
	 * Null means it follows the plain counter; see getValidCounter.
	 */
	protected Long validCounter;
	private String name;

	private String description;

	private Long version = 0L;

	/**
	 * Latest position exactly as given to setPosition, even one without coordinates; setting
	 * positionedBy clears it.
	 */
	private Position myPosition;

	/**
	 * Last position that had outdoor or indoor data, or null after setPosition(null).
	 */
	private Position myValidPosition;

	/**
	 * Kept apart from the other positions: setPosition never changes it.
	 */
	private Position placement;

	private PositionProvider positionedBy;

	protected Date lastValidTimeStamp;

	protected Long timeStamp;

	protected Date lastLocationTimeStamp;

	private Integer battery;

	/**
	 * The embedded fields hold a flattened copy of the valid position in this row; a latitude or
	 * longitude of 0 counts as unset.
	 */
	private Double embeddedLatitude;
	private Double embeddedLongitude;
	private Double embeddedAccuracy;
	private Long embeddedFloor;
	private String embeddedTextual;
	private String embeddedAddress;
	private Date embeddedTimestamp;
	private String embeddedLocationId;
	private Double embeddedLocationX;
	private Double embeddedLocationY;
	private Double embeddedLocationZ;
	/**
	 * Defaults to the moment the object is built; a stored value replaces it when the entity is
	 * loaded.
	 */
	private Date dateCreated = new Date();
	private String meta;

	@Override
	@Id
	@GeneratedValue
	@Column(name = "position_provider_id")
	public Long getId() {
		return this.id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	@Override
	public String getResourceId() {
		// With no stored id, the web application gets a random UUID on the first call, which is
		// then kept; elsewhere the result is null.
		return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
	}

	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	@Transient
	public boolean isEmbeddedPositionSet() {
		// Set when there is a non-empty location id, or when both coordinates are non-null and
		// non-zero. For example, latitude 0.0 with longitude 10.5 and no location id is not set,
		// and after setEmbeddedPosition(null) it is never set.
		return (embeddedLocationId != null && !embeddedLocationId.isEmpty()) || (embeddedLatitude != null && embeddedLongitude != null &&
			embeddedLatitude != 0 && embeddedLongitude != 0);
	}


	@Override
	@Transient
	public Position getEmbeddedPosition() {
		if (isEmbeddedPositionSet()) {
			Position pos = new PositionImpl();
			// The result starts invalid and only becomes valid when outdoor coordinates exist, so
			// an indoor-only position (location id, zero coordinates) comes back with valid false.
			pos.setValid(false);
			pos.setLatitude(embeddedLatitude);
			pos.setLongitude(embeddedLongitude);
			pos.setTimeStamp(embeddedTimestamp);
			pos.setAccuracy(embeddedAccuracy);
			pos.setFloor(embeddedFloor);
			pos.setAddress(embeddedAddress);
			pos.setTextual(embeddedTextual);
			pos.setX(embeddedLocationX);
			pos.setY(embeddedLocationY);
			pos.setZ(embeddedLocationZ);

			if (embeddedLatitude != null && embeddedLongitude != null && embeddedLatitude != 0 && embeddedLongitude != 0) {
				pos.setValid(true);
			}
			// Any non-null id gets an indoor location, which rebuilds the indoor part that
			// setEmbeddedPosition flattened.
			if (embeddedLocationId != null) {
				pos.setIndoorLocation(new IndoorLocationImpl());
				pos.getIndoorLocation().setLocationId(embeddedLocationId);
			}

			return pos;
		}
		else {
			return null;
		}
	}

	@Override
	@Transient
	public void setEmbeddedPosition(Position p) {
		// Reset everything first so that a null or position-less argument clears earlier values;
		// the zero coordinates and null id make isEmbeddedPositionSet false.
		embeddedLatitude = 0.0;
		embeddedLongitude = 0.0;
		embeddedAccuracy = 0.0;
		embeddedFloor = 0L;
		embeddedTextual = "";
		embeddedAddress = "";
		embeddedTimestamp = null;
		embeddedLocationId = null;
		embeddedLocationX = 0.0;
		embeddedLocationY = 0.0;
		embeddedLocationZ = 0.0;

		// The shared fields are copied for outdoor or indoor positions, but the location id and
		// X/Y/Z only when there is an indoor location; otherwise they keep the defaults above.
		if (p != null && (p.hasOutdoorPosition() || p.hasIndoorLocation())) {
			embeddedLatitude = p.getLatitude();
			embeddedLongitude = p.getLongitude();
			embeddedAccuracy = p.getAccuracy();
			embeddedFloor = p.getFloor();
			embeddedTextual = p.getTextual();
			embeddedAddress = p.getAddress();
			embeddedTimestamp = p.getTimeStamp();

			if (p.hasIndoorLocation()) {
				embeddedLocationId = p.getIndoorLocation().getLocationId();
				embeddedLocationX = p.getX();
				embeddedLocationY = p.getY();
				embeddedLocationZ = p.getZ();
			}
		}
	}

	@Transient
	@Override
	public String getIdentifierCode() {
		return String.valueOf(id);
	}


	@Transient
	@Override
	public String getTypeCode() {
		return "positionProvider";
	}

	@Override
	public Date getDateCreated() {
		return this.dateCreated;
	}

	@Override
	public void setDateCreated(final Date dateCreated) {
		this.dateCreated = dateCreated;
	}


	public String getEmbeddedLocationId() {
		return embeddedLocationId;
	}

	public void setEmbeddedLocationId(String embeddedLocationId) {
		this.embeddedLocationId = embeddedLocationId;
	}

	public Double getEmbeddedLocationX() {
		return embeddedLocationX;
	}

	public void setEmbeddedLocationX(Double embeddedLocationX) {
		this.embeddedLocationX = embeddedLocationX;
	}

	public Double getEmbeddedLocationY() {
		return embeddedLocationY;
	}

	public void setEmbeddedLocationY(Double embeddedLocationY) {
		this.embeddedLocationY = embeddedLocationY;
	}

	public Double getEmbeddedLocationZ() {
		return embeddedLocationZ;
	}

	public void setEmbeddedLocationZ(Double embeddedLocationZ) {
		this.embeddedLocationZ = embeddedLocationZ;
	}

	@Column(columnDefinition = "TEXT")
	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public Double getEmbeddedLatitude() {
		return embeddedLatitude;
	}

	public void setEmbeddedLatitude(Double embeddedLatitude) {
		this.embeddedLatitude = embeddedLatitude;
	}

	public Double getEmbeddedLongitude() {
		return embeddedLongitude;
	}

	public void setEmbeddedLongitude(Double embeddedLongitude) {
		this.embeddedLongitude = embeddedLongitude;
	}

	public Double getEmbeddedAccuracy() {
		return embeddedAccuracy;
	}

	public void setEmbeddedAccuracy(Double embeddedAccuracy) {
		this.embeddedAccuracy = embeddedAccuracy;
	}

	public Long getEmbeddedFloor() {
		return embeddedFloor;
	}

	public void setEmbeddedFloor(Long embeddedFloor) {
		this.embeddedFloor = embeddedFloor;
	}

	public String getEmbeddedTextual() {
		return embeddedTextual;
	}

	public void setEmbeddedTextual(String embeddedTextual) {
		this.embeddedTextual = embeddedTextual;
	}

	public String getEmbeddedAddress() {
		return embeddedAddress;
	}

	public void setEmbeddedAddress(String embeddedAddress) {
		this.embeddedAddress = embeddedAddress;
	}

	public Date getEmbeddedTimestamp() {
		return embeddedTimestamp;
	}

	public void setEmbeddedTimestamp(Date embeddedTimestamp) {
		this.embeddedTimestamp = embeddedTimestamp;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public Integer getBattery() {
		return battery;
	}

	@Override
	public void setBattery(Integer battery) {
		this.battery = battery;
	}

	@Column(columnDefinition = "TEXT")
	public String getDescription() {
		return this.description;
	}

	@Override
	public Long getVersion() {
		return this.version;
	}

	public void setVersion(final Long version) {
		this.version = version;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Loaded lazily; PERSIST and MERGE cascade, so saving the provider also saves a new position
	 * assigned here.
	 */
	@Override
	@ManyToOne(targetEntity = PositionImpl.class, optional = true, fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
	@JoinColumn(name = "position_id")
	public Position getMyPosition() {
		return myPosition;
	}

	@Override
	public void setMyPosition(Position position) {
		this.myPosition = position;
	}


	@Override
	@ManyToOne(targetEntity = PositionImpl.class, optional = true, fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
	@JoinColumn(name = "valid_position_id")
	public Position getMyValidPosition() {
		return myValidPosition;
	}

	public void setMyValidPosition(Position position) {
		this.myValidPosition = position;
	}

	@Override
	@ManyToOne(targetEntity = PositionProviderImpl.class, optional = true, fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
	public PositionProvider getPositionedBy() {
		return positionedBy;
	}

	@Override
	public void setPositionedBy(PositionProvider positionProvider) {
		// A provider positioned by itself is stored as unlinked, which keeps the chain walk from
		// looping back to this instance.
		if (positionProvider == this) {
			positionedBy = null;
		} else {
			positionedBy = positionProvider;

			// When a tracked asset is positioned by a sensor device, the device is marked tracked
			// too. An untracked asset leaves the device flag unchanged.
			if (this instanceof AssetImpl && positionProvider != null && positionProvider instanceof SensorDeviceImpl) {
				AssetImpl a = (AssetImpl) this;
				if (a.isTracked()) {
					SensorDeviceImpl d = (SensorDeviceImpl) positionProvider;
					d.setTracked(true);
				}
			}

			// Once positioned by another provider, its own raw position is dropped, and
			// setPosition then accepts only null.
			if (positionedBy != null) {
				myPosition = null;
			}
		}
	}


	@Override
	public PositionProvider findUltimatePositionProvider() {
		return findUltimatePositionProvider(0);
	}

	private PositionProviderImpl findUltimatePositionProvider(int count) {
		// The count rises before the check, so a chain of up to ten providers resolves and the
		// eleventh throws. For example, A→B→C returns C with count 3, and a cycle A→B→A ends in
		// FindItException instead of endless recursion.
		count++;
		if (count > 10) {
			throw new FindItException("PositionedBy depth of 10 exceeded.");
		}
		if (getPositionedBy() == null) {
			return this;
		} else {
			// The cast relies on the link being a PositionProviderImpl, which is the mapped target
			// type.
			return ((PositionProviderImpl) getPositionedBy()).findUltimatePositionProvider(count);
		}
	}


	/**
	 * Returns the last valid position of the ultimate position provider.
	 */
	@Override
	@Transient
	public Position getPosition() {
		return getLastValidPosition();
	}

	/**
	 * This method distributes the position to all possible forms with the exception of placementPosition.
	 */
	@Override
	@Transient
	public void setPosition(Position position) {
		// Null is always allowed so that a positioned provider can still have its own positions
		// cleared.
		if (positionedBy != null && position != null) {
			throw new FindItException("Cannot set position other than null when positioned by an other.");
		}
		setMyPosition(position);

		// A position with neither outdoor nor indoor data updates only myPosition and leaves the
		// last valid and embedded values as they were. Null clears all three.
		if (position == null || position.hasOutdoorPosition() || position.hasIndoorLocation()) {
			setMyValidPosition(position);
			setEmbeddedPosition(position);
		}
	}

	@Override
	@Transient
	public Position getLastValidPosition() {
		// Reads from the end of the chain, so for a positioned asset this is the positioning
		// provider's valid position; it can throw past depth ten.
		PositionProviderImpl p = findUltimatePositionProvider(0);
		return p.getMyValidPosition();
	}

	@Override
	@Transient
	public Position getLastPosition() {
		PositionProviderImpl p = findUltimatePositionProvider(0);
		return p.getMyPosition();
	}


	@Override
	public Date getLastLocationTimeStamp() {
		return lastLocationTimeStamp;
	}

	@Override
	public void setLastLocationTimeStamp(Date lastLocationTimeStamp) {
		this.lastLocationTimeStamp = lastLocationTimeStamp;
	}

	@Override
	public Long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public Date getLastValidTimeStamp() {
		return lastValidTimeStamp;
	}

	@Override
	public void setLastValidTimeStamp(final Date lastValidTimeStamp) {
		this.lastValidTimeStamp = lastValidTimeStamp;
	}

	@Override
	public Long getCounter() {
		// A null counter reads as 0, so callers never get null.
		return counter == null ? 0 : counter;
	}


	@Override
	public void setCounter(final Long counter) {
		this.counter = counter;
	}

	/**
	 * The first call on a null counter yields 0, not 1, and later calls add one: null→0→1→2.
	 */
	public void incrementCounter() {
		if (counter == null) {
			counter = 0L;
		}
		else {
			counter++;
		}
	}

	@Override
	public Long getValidCounter() {
		// Falls back to the plain counter, which may itself read as 0.
		return validCounter == null ? getCounter() : validCounter;
	}


	@Override
	public void setValidCounter(final Long validCounter) {
		this.validCounter = validCounter;
	}

	/**
	 * The first call copies the current counter instead of adding one. For example, with counter 5
	 * and validCounter null the result is 5, and the next call gives 6.
	 */
	public void incrementValidCounter() {
		if (validCounter == null) {
			validCounter = getCounter();
		}
		else {
			validCounter++;
		}
	}

	/**
	 * Loaded lazily and stored in placement_id, separate from the position columns; cascades
	 * PERSIST and MERGE like the other positions.
	 */
	@Override
	@ManyToOne(targetEntity = PositionImpl.class, optional = true, fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
	@JoinColumn(name = "placement_id")
	public Position getPlacement() {
		return placement;
	}

	@Override
	public void setPlacement(Position placement) {
		this.placement = placement;
	}
}
