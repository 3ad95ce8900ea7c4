/*
 * Describes a geographic location that also acts as a PositionProvider. It has an owner, a center
 * position with a radius or a point list, a latitude and longitude bounding box, and queries for
 * containment, area and circumference.
 */
package no.fenreza.findit.domain;

import java.util.List;

import no.fenreza.security.Address;

public interface Location extends PositionProvider {
    
    public Long getId();

    public String getName();

    public String getDescription();

    /**
     * The getter returns the broader Owner type, while setOwner accepts only a Customer.
     */
    public Owner getOwner();

    public Position getPosition();

    public Double getRadius();

    public boolean isDeleted();

    /**
     * Tests a bare position. The overload below accepts anything that can supply a position.
     */
    public boolean atLocation(Position p);

    public boolean atLocation(PositionProvider p);

    public void setName(String name);

    public void setDescription(String description);

    public void setOwner(Customer owner);

    public void setRadius(Double radius);

    public void setPosition(Position center);

    /**
     * Declares a checked Exception, so every caller must catch or propagate a failure while the
     * points are produced.
     */
    public List<Position> getPoints() throws Exception;

    public boolean getPolygonal();

    public String getGeometryString();

    public Double getUtmBaseLatitude();

    public Double getUtmBaseLongitude();

    public Double getMinLatitude();

    public Double getMaxLatitude();

    public Double getMinLongitude();

    public Double getMaxLongitude();

    public boolean getSingleLevel();

    /**
     * Returns a primitive double, so an implementation cannot signal a missing area with null.
     */
    public double calculateArea();

    public String getAddress();

    public void setAddress(String address);

    public LocationType getType();

    public List<Long> getActiveLevels();

    public Address getPoi();

    public Long getCustomerId();

    public double calculateCircumference();

}
