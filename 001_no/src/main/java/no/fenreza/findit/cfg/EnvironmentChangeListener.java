package no.fenreza.findit.cfg;

/**
 * Should be implemented by classes needing to do init when
 * the environment changes.
 */
public interface EnvironmentChangeListener {

    /**
     * Called when environment has changed.
     */
    void environmentChanged();
}
