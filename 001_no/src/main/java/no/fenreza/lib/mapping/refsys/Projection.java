/*
 * Converts points between geographic and projected coordinates, for reference systems that do
 * their own projection.
 */
package no.fenreza.lib.mapping.refsys;

public interface Projection {
    ProjectedCoordinates convertToProjected(GeographicCoordinates geopunkt);

    GeographicCoordinates convertToGeographic(ProjectedCoordinates utm);
}
