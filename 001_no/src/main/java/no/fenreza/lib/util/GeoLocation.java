/*
 * Contract for a timestamped latitude/longitude position with a float margin, plus a test whether
 * another location counts as the same.
 */
package no.fenreza.lib.util;

public interface GeoLocation {
    public double getLatitude();
    public void setLatitude(double latitude);
    public double getLongitude();
    public void setLongitude(double longitude);
    public long getTimestamp();
    public void setTimestamp(long timeStamp);
    public float getMargin();
    public void setMargin(float margin);
    public boolean isSameLocation(GeoLocation location);
}
