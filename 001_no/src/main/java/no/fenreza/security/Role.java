/*
 * Contract for a role that exposes only its authority string.
 */
package no.fenreza.security;

public interface Role {
	
	String getAuthority();
	
}
