package no.fenreza.cloud.protocol;

/**
 * An indoor position: the location it is inside and the coordinates within it.
 */
public class IndoorPosition {

    public Long locationId;
    public Double x;
    public Double y;
    public Double z;

    public IndoorPosition(Long locationId, Double x, Double y, Double z) {
        this.locationId = locationId;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
