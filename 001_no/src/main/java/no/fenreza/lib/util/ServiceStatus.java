package no.fenreza.lib.util;

/**
 * Bit flags share one byte and can be OR-ed together; statusCatFromFlags folds them into four
 * categories.
 */
public class ServiceStatus {
	public final static byte FLAG_KNOWN = 1;
	public final static byte FLAG_ON = 2;
	public final static byte FLAG_OK = 4;
	public final static byte FLAG_STABLE = 8;
	public final static byte FLAG_ACTIVE = 16;

	
	public static int STATUS_CAT_OFF = 0;
	public static int STATUS_CAT_ERROR = 1;
	public static int STATUS_CAT_PARTIALLY_FUNCTIONAL = 2;
	public static int STATUS_CAT_FULLY_FUNCTIONAL = 3;
	
	public static int statusCatFromFlags( byte stateFlags )
	{
		// The check order matters. Flags 1|2|8 = 11 (known, on, stable, not OK) give ERROR; 1|2 =
		// 3 gives PARTIALLY_FUNCTIONAL. FLAG_ACTIVE is not consulted.
		if ((stateFlags & FLAG_ON) == 0) return STATUS_CAT_OFF; // Service is off
		if ((stateFlags & FLAG_KNOWN) == 0) return STATUS_CAT_PARTIALLY_FUNCTIONAL; // Service is on, but its state is unknown
		if ((stateFlags & FLAG_OK) == 0)  
		{
			// Service is in an uncertain state or an error state
			if ((stateFlags & FLAG_STABLE) == 0) return STATUS_CAT_PARTIALLY_FUNCTIONAL; 
			return STATUS_CAT_ERROR;
		}
		// Service is seen to function correctly
		return STATUS_CAT_FULLY_FUNCTIONAL; 
	}

}
