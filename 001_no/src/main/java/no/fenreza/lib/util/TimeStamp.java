/*
 * Static shortcuts that pass millisecond timestamps to and from text through DateTimeMs.
 */
package no.fenreza.lib.util;

import java.text.ParseException;

public class TimeStamp {
	
	public static String formatMs( long timestamp ) {
		return DateTimeMs.format(timestamp);
	}

	public static long parseMs( String timestamp) throws ParseException {
		return DateTimeMs.fromString(timestamp);
	}
}
