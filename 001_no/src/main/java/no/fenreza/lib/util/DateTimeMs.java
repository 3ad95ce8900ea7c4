package no.fenreza.lib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends Date, so it can be passed anywhere a Date is expected. Its text form adds three
 * millisecond digits.
 */
public final class DateTimeMs extends Date {

	private static final long serialVersionUID = 1L;

	private static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS");

	/**
	 * Creates a new DateTimeMs instance with initial value (now).
	 */
	public DateTimeMs() {
	}

	/**
	 * @param timestamp
	 *            the timestamp to create with.
	 */
	public DateTimeMs(long timestamp) {
		super(timestamp);
	}

	/**
	 * Creates a new DateTimeMs instance by parsing a date string.
	 * 
	 * @param dateTimeMs
	 *            the date string to parse.
	 */
	public DateTimeMs(String dateTimeMs) throws ParseException {
		// _parse is static because it must run before the superclass constructor.
		this(_parse(dateTimeMs));
	}

	private static long _parse(String date) throws ParseException {
		synchronized (dateFormat) {
			return dateFormat.parse(date).getTime();
		}
	}

	/**
	 * Renders a millisecond timestamp in the default time zone.
	 */
	public static String format(long timestamp) {
		return new DateTimeMs(timestamp).toString();
	}

	public static long fromString(String timestamp) throws ParseException {
		return _parse(timestamp);
	}

	/**
	 * Produces a date string with milliseconds.
	 */
	@Override
	public String toString() {
		synchronized (dateFormat) {
			return dateFormat.format(this);
		}
	}

}
