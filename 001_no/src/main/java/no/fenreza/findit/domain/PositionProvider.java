/*
 * Declares the contract for an object that carries location data: its own latest position, a last
 * valid position, a placement, a flattened embedded position, and an optional link to another
 * provider that positions it. It also declares bookkeeping values such as counters, timestamps,
 * battery level, version and creation date.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface PositionProvider {

	public abstract String getResourceId();

	public abstract void setResourceId(String resourceId);

	public abstract Position getLastPosition();

	public abstract Position getMyPosition();

	public abstract void setMyPosition(Position position);

	public abstract Position getMyValidPosition();

	/**
	 * In PositionProviderImpl, getPosition, getLastPosition and getLastValidPosition read from the
	 * end of the positionedBy chain, while the getMy* accessors read this instance only.
	 */
	public abstract Position getPosition();

	public abstract Position getLastValidPosition();

	public abstract String getIdentifierCode();

	public abstract String getTypeCode();

	public abstract Long getVersion();

	abstract public void setPosition(Position position);

	/**
	 * In PositionProviderImpl, passing the provider itself stores null, and passing any other
	 * non-null provider also clears the own position.
	 */
	abstract public void setPositionedBy(PositionProvider positionedBy);

	abstract public PositionProvider getPositionedBy();

	/**
	 * In PositionProviderImpl, this follows positionedBy links until one is null and throws
	 * FindItException beyond ten providers.
	 */
	abstract public PositionProvider findUltimatePositionProvider();

	public abstract Long getId();

	public abstract String getName();

	public abstract Long getTimeStamp();

	public abstract void setTimeStamp(Long timeStamp);

	public abstract Date getLastValidTimeStamp();

	public abstract void setLastValidTimeStamp(Date lastValidTimeStamp);

	public abstract Date getLastLocationTimeStamp();

	public abstract void setLastLocationTimeStamp(Date lastLocationTimeStamp);

	public abstract Long getCounter();

	public abstract void setCounter(Long counter);

	public abstract Long getValidCounter();

	public abstract void setValidCounter(Long validCounter);

	public abstract Integer getBattery();

	public abstract void setBattery(Integer battery);

	public abstract Date getDateCreated();

	public abstract void setDateCreated(Date dateCreated);

	/**
	 * True if the embedded position is set.
	 */
	boolean isEmbeddedPositionSet();

	/**
	 * Get embedded position. May return null.
	 */
	Position getEmbeddedPosition();

	/**
	 * Takes the parts from a Position and stores in internal Embedded* properties.
	 *
	 * @see #getEmbeddedPosition()
	 */
	void setEmbeddedPosition(Position position);

	public abstract Position getPlacement();

	public abstract void setPlacement(Position placement);



}
