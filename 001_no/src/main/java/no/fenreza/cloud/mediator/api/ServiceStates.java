/*
 * Defines integer codes for a service instance's lifecycle states, each paired with a name string,
 * and a check that treats every code from operational upward as operational.
 */
package no.fenreza.cloud.mediator.api;

/**
 * Constants holding service states for a service instance. 
 * 
 */
public final class ServiceStates {

	public static final int STATE_INIT = 0;
	public static final String STATE_NAME_INIT = "init";
	
	public static final int STATE_STOPPED = 1;
	public static final String STATE_NAME_STOPPED = "stopped";

	public static final int STATE_OPERATIONAL = 2;
	public static final String STATE_NAME_OPERATIONAL = "operational";
	
	public static final int STATE_WAITING_FOR_SHARDS = 3;
	public static final String STATE_NAME_WAITING_FOR_SHARDS = "waitingForShards";
	
	public static final int STATE_ACQUIRED_SHARDS = 4;
	public static final String STATE_NAME_ACQUIRED_SHARDS = "acquiredShards";
	
	public static final int STATE_STARTING_SERVICE = 5;
	public static final String STATE_NAME_STARTING_SERVICE = "startingService";
	
	public static final int STATE_ACTIVE = 6;
	public static final String STATE_NAME_ACTIVE = "active";
	
	
	// number of states
	public static int NR_STATES = 7;
	
	/**
	 * Relies on numeric order: codes 2 through 6 count as operational, so init (0) and stopped (1)
	 * return false, and any new state's number decides its result here.
	 */
	public static boolean isOperational(int state) {
		return state >= STATE_OPERATIONAL;
	}
	
}
