/*
 * Declares a tag: a position provider with a code, an owning customer, a tracking flag, a customer
 * id, a device it is stuck to, and the time, device and RSSI of its last sighting.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface Tag extends PositionProvider {

    public Customer getOwner();

    public String getTagCode();

    public Date getLastSeen();

    public SensorDevice getLastSeenBy();
    public void setTagCode(String tagCode);

    public boolean isTracked();
    public void setTracked(boolean tracked);

    public SensorDevice getStuckTo();

    public Double getLastSeenRssi();

    public Long getCustomerId();

}
