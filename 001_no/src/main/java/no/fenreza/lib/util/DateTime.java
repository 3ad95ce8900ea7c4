package no.fenreza.lib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilities for converting Date objects into a date-time string.
 */
public final class DateTime {
	/**
	 * SimpleDateFormat keeps mutable state, so every use locks on this shared instance. The
	 * pattern has no zone, so the default time zone applies.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private final Date date;

	/**
	 * Creates a new DateTime instance with initial value (now).
	 */
	public DateTime() {
		this.date = new Date();
	}
	
	/**
	 * Creates a new DateTime instance.
	 * 
	 * @param date the date to create the DateTime with.
	 */
	public DateTime(Date date) {
		this.date = date;
	}

	/**
	 * Parses a date string.
	 * 
	 * @param date the date string to parse.
	 * @return a DateTime with the parsed date.
	 */
	public static DateTime parse(String date) throws ParseException {
		// Throws ParseException when the text does not start with the pattern.
		synchronized (dateFormat) {
			return new DateTime(dateFormat.parse(date));
		}
	}

	/**
	 * Produces a date string.
	 */
	@Override
	public String toString() {
		synchronized (dateFormat) {
			return dateFormat.format(this.date);
		}
	}
}
