/*
 * Declares no members, so implementing it only marks a type.
 */
package no.fenreza.findit.domain;

public interface CustomerBundleAccess {}
