/*
 * Concrete class implementing the single-method EncryptUtility interface.
 */
package no.fenreza.security;

public class SecurityUtility implements EncryptUtility {
    @Override
    public String encrypt(String string) {
        throw new RuntimeException("Implement this");
    }
}
