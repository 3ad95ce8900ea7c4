package no.fenreza.lib.data.model;

import no.fenreza.lib.data.DataHandle;

/**
 * Trigger of rules. Calls its trigger target for enabled rules, and is
 * activated and deactivated per context node predicate.
 */
public interface Trigger {
	/**
	 * The target is called back for enabled rules. The context passed to activate and deactivate
	 * may be null.
	 */
	void initiate(DataHandle data, TriggerTarget target);

	void activate(String context);

	void deactivate(String context);

}
