/*
 * Callback a Trigger calls with a node identifier to select nodes.
 */
package no.fenreza.lib.data.model;

public interface TriggerTarget {

	void trigger(String nodeIdentifier);
}
