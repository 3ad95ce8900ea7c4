/*
 * Marker type for every payload a DataContainer can carry as info.
 */
package no.fenreza.cloud.api.event;

public interface Data {
}
