/*
 * Single-operation contract that turns one string into another by encryption.
 */
package no.fenreza.security;

public interface EncryptUtility {
    public String encrypt(String string);
}
