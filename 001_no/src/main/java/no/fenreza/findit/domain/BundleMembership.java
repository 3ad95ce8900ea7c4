/*
 * Marker interface with no members; implementing it only tags a type.
 */
package no.fenreza.findit.domain;

public interface BundleMembership {
}
