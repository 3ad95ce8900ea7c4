/*
 * Minimal contract for an object identified by a readable and writable resource id.
 */
package no.fenreza.findit.domain;

public interface Bundle {
    String getResourceId();
    void setResourceId(String resourceId);
}
