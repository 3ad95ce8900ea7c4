/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package no.fenreza.findit.domain;

public interface SupportPage {

}
