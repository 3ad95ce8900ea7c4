/*
 * Formats and parses timestamps with one shared SimpleDateFormat. Both methods are synchronized
 * because that class is not thread-safe.
 */
package no.fenreza.findit.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

	private static SimpleDateFormat machineFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
	
	public static synchronized String formatMachineDate(Date date) {
		if (date == null)
			return null;
		return machineFormat.format(date);
	}

	public static synchronized Date readFormatDate(String str) {
		try {
			return machineFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure prints its stack trace and yields null.
		return null;
	}

}
