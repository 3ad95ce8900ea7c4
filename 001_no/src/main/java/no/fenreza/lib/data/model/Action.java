/*
 * Contract for one operation run against a supplied DataHandle.
 */
package no.fenreza.lib.data.model;

import no.fenreza.lib.data.DataHandle;

public interface Action {
	public void execute(DataHandle handle);	
}
