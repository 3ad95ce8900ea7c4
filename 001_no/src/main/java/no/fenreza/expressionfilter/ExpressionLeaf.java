/*
 * Evaluates one leaf condition of the form key:comparator=value, optionally followed by |timezone,
 * against an object. Subclasses decide how a key is looked up in that object and how text becomes
 * a date. matchExpression splits the expression and resolves both sides. It then tries each
 * '+'-separated alternative through valueMatch, which chooses a string, numeric, date,
 * calendar-field or cron comparison from the comparator name. A "not-" prefix on the comparator
 * inverts the combined result.
 */
package no.fenreza.expressionfilter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class ExpressionLeaf extends ExpressionNode
{

	private final String expression;

	public ExpressionLeaf(String expression)
	{
		// Restores characters that escape hid from the group parser, so "\(" in the filter becomes
		// a literal '('.
		expression = unescape(expression);
		this.expression = expression;
	}

	public String getExpression()
	{
		return expression;
	}

	@Override
	public boolean evaluate(Object jo)
	{
		return matchExpression(jo, getExpression());
	}

	@Override
	public boolean evaluate(Object jo, String defaultTimezone)
	{
		return matchExpression(jo, getExpression(), defaultTimezone);
	}

	private boolean matchExpression(Object jo, String filter)
	{
		return matchExpression(jo, filter, "UTC");
	}

	private boolean matchExpression(Object jo, String filter, String defaultTimezone)
	{
		String key;
		String comparator;
		String valueToCompare;
		String value = null;
		String timeZone = defaultTimezone;
		boolean negateExpression;

		// Without ':' there is no key and the leaf never matches; an '=' must follow the ':' or
		// the substring calls throw.
		if (!filter.contains(":"))
		{
			return false;
		}

		key = filter.substring(0, filter.indexOf(":")).trim();
		// Example: "temp:not-greater=30|CET" gives key "temp", comparator "not-greater", value
		// "30" and time zone "CET".
		comparator = filter.substring(filter.indexOf(":") + 1, filter.indexOf("=")).trim();
		valueToCompare = filter.substring(filter.indexOf("=") + 1);
		if (valueToCompare.contains("|"))
		{
			timeZone = valueToCompare.split("\\|")[1].trim();
			valueToCompare = valueToCompare.split("\\|")[0].trim();
		}

		negateExpression = comparator.startsWith("not-");
		if (negateExpression)
			comparator = comparator.substring(4);

		// Find value from jo
		try
		{
			// A lookup that throws leaves value null, while a lookup returning null yields the
			// text "null" through String.valueOf.
			value = String.valueOf(getValue(jo, key)).trim();
		}
		catch (Exception e)
		{
		}
	
		// A leading '@' compares against another field of the same object, as in
		// "end:greater=@start"; if that lookup throws, the literal "@start" is compared.
		if (valueToCompare.startsWith("@"))
		{
			try
			{
				valueToCompare = String.valueOf(getValue(jo, valueToCompare.substring(1).trim())).trim();
			}
			catch (Exception e)
			{
			}
		}

		boolean anyMatch = false;
		// Alternatives are ORed: "state:equals=open+new" matches either word, and with "not-" the
		// result is true only when neither matches.
		for (String v : valueToCompare.split("\\+"))
		{
			final boolean matchedOk = valueMatch(key, v.trim(), comparator, value, timeZone);
			anyMatch = anyMatch || matchedOk;
		}

		if (negateExpression)
			anyMatch = !anyMatch;

		return anyMatch;
	}

	protected abstract Object getValue(Object jo, String key);

	protected abstract Date parseDate(String text) throws ParseException;

	/**
	 * 
	 * Matches a key-value pair against a comparator and a value to compare
	 * 
	 * @param key
	 *            the key of the value
	 * @param valueToCompare
	 *            the value to compare with both the source value and the comparator
	 * @param comparator
	 *            the comparision operation to perform
	 * @param value
	 *            the value extracted from the incoming message
	 * @param timeZone
	 *            the time zone used for date based comparisons
	 * @return true if the value matches
	 */
	@SuppressWarnings("deprecation")
	private boolean valueMatch(String key, String valueToCompare, String comparator, String value,
			String timeZone)
	{
		// Comparators not handled below throw IllegalArgumentException, which reaches the evaluate
		// caller.
		Double numericValueToCompare = null;
		Double numericValue = null;
		Date dateValueToCompare = null;
		Date dateValue = null;

		try
		{
			// numericValue is set only when both sides parse, but the compare value can parse
			// alone, which the calendar comparators need.
			numericValueToCompare = Double.parseDouble(valueToCompare);
			numericValue = Double.parseDouble(value);
		}
		catch (NumberFormatException | NullPointerException e)
		{}

		// Each side is parsed as a date separately, so one failure does not stop the other.
		try
		{
			dateValue = parseDate(value);
		}
		catch (ParseException | NullPointerException e)
		{}
		try
		{
			dateValueToCompare = parseDate(valueToCompare);
		}
		catch (ParseException | NullPointerException e)
		{}

		// Perform matching
		if (comparator.equals("equals"))
			return valueToCompare.equals(value);
		else if (comparator.equals("contains"))
			return value != null && value.toLowerCase().contains(valueToCompare.toLowerCase());
		else if (comparator.equals("greater"))
		{
			// Numbers take precedence over dates and dates over text: "10" greater "9" is true
			// numerically, although "10" sorts before "9" as a string.
			if (numericValue != null && numericValueToCompare != null)
				return numericValue > numericValueToCompare;
			if (dateValue != null && dateValueToCompare != null)
				return dateValue.after(dateValueToCompare);
			if (value != null && valueToCompare != null)
				return value.compareTo(valueToCompare) > 0;
			return false;
		}
		else if (comparator.equals("less"))
		{
			if (numericValue != null && numericValueToCompare != null)
				return numericValue < numericValueToCompare;
			// True when the value's date is earlier than the compare date.
			if (dateValue != null && dateValueToCompare != null)
				return dateValueToCompare.after(dateValue);
			if (value != null && valueToCompare != null)
				return value.compareTo(valueToCompare) < 0;
			return false;
		}
		else if (comparator.equals("hour-greater") || comparator.equals("hour-less")
				|| comparator.equals("hour-equals") || comparator.equals("day-greater")
				|| comparator.equals("day-less") || comparator.equals("day-equals")
				|| comparator.equals("month-greater") || comparator.equals("month-less")
				|| comparator.equals("month-equals") || comparator.equals("weekday-greater")
				|| comparator.equals("weekday-less") || comparator.equals("weekday-equals")
				|| comparator.equals("cron"))
		{
			// Calendar comparators need a parsable date value and, except for cron, a numeric
			// compare value; cron reads its own pattern text.
			if (dateValue == null || !comparator.equals("cron") && numericValueToCompare == null)
				return false;

			if (comparator.equals("cron"))
				return cronMatch(dateValue, valueToCompare, timeZone);

			Calendar c = new GregorianCalendar();
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.setTimeZone(TimeZone.getTimeZone(timeZone));
			c.setTime(dateValue);

			Double extractedValue = -1.0;

			// Fields are read in the given time zone; weekday counts Sunday as 0 and Saturday as
			// 6, month counts January as 0, and day is the day of month.
			if (comparator.startsWith("hour"))
			{
				// At 14:30, hour-greater and hour-less see 14.5 while hour-equals sees 14, so
				// hour-equals=14 matches the whole hour.
				extractedValue = new Double(c.get(Calendar.HOUR_OF_DAY));
				// For time range comparisons, also allow minutes
				if (comparator.endsWith("greater") || comparator.endsWith("less"))
					extractedValue = extractedValue + c.get(Calendar.MINUTE) / 60.0;

			}
			else if (comparator.startsWith("day"))
				extractedValue = new Double(c.get(Calendar.DAY_OF_MONTH));
			else if (comparator.startsWith("weekday"))
				extractedValue = new Double(c.get(Calendar.DAY_OF_WEEK) - 1);
			else if (comparator.startsWith("month"))
				extractedValue = new Double(c.get(Calendar.MONTH));
			else
				return false;

			// Equality compares Double values exactly, so a fractional compare value such as 14.5
			// never equals an extracted field.
			if (comparator.endsWith("greater"))
				return extractedValue > numericValueToCompare;
			else if (comparator.endsWith("less"))
				return extractedValue < numericValueToCompare;
			else if (comparator.endsWith("equals"))
				return extractedValue.equals(numericValueToCompare);
			else
				return false;
		}
		else
			throw new IllegalArgumentException("unknown comparator : " + comparator);
	}

	/**
	 * Matches a pattern split on single spaces into minute, hour, day of month, month (1-12) and
	 * weekday (Sunday 0) against the time in the given zone. Each field is "*" or a comma list of
	 * numbers and inclusive a-b ranges, every non-"*" field must match, and fields past the fifth
	 * are ignored. Example: "0-30 9-17 * * 1-5" matches Wednesday 10:15, since 15 is in 0-30, 10
	 * is in 9-17 and Wednesday maps to 3. Non-numeric parts or doubled spaces make parseInt throw.
	 */
	private boolean cronMatch(Date time, String cronMatchExpression, String timezone)
	{
		Calendar c = new GregorianCalendar();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.setTimeZone(TimeZone.getTimeZone(timezone));
		c.setTime(time);
		int[] calendarConsts =
			{ Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH,
					Calendar.DAY_OF_WEEK };
		int[] weekOrder =
			{ 1, 2, 3, 4, 5, 6, 7 };

		String[] crons = cronMatchExpression.split(" ");

		boolean atLeastOneTrue = false;
		boolean allTrue = true;

		for (int n = 0; n < crons.length; n++)
		{
			String s = crons[n].trim();
			if (s.equalsIgnoreCase("*"))
				atLeastOneTrue = true;
			else if (n < calendarConsts.length)
			{
				int calendarValue = c.get(calendarConsts[n]);
				if (calendarConsts[n] == Calendar.MONTH)
					// January is 0
					calendarValue++;
				if (calendarConsts[n] == Calendar.DAY_OF_WEEK)
					// Calendar.SUNDAY equals 1, but here it is zero,
					// Calendar.SATURDAY is 7, but here it is 6
					for (int wd = 0; wd < weekOrder.length; wd++)
						if (weekOrder[wd] == calendarValue)
						{
							calendarValue = wd;
							break;
						}

				boolean thisTrue = false;

				for (String ss : s.split(","))
				{
					if (ss.contains("-"))
					{
						int a = Integer.parseInt(ss.split("-")[0].trim());
						int b = Integer.parseInt(ss.split("-")[1].trim());
						thisTrue = thisTrue || calendarValue >= a && calendarValue <= b;
					}
					else
					{
						int a = Integer.parseInt(ss.trim());
						thisTrue = thisTrue || a == calendarValue;
					}
				}

				atLeastOneTrue = thisTrue || atLeastOneTrue;
				allTrue = thisTrue && allTrue;

			}
		}

		return allTrue && atLeastOneTrue;
	}

	@Override
	public String toPrettyString(int depth)
	{
		// Indentation of two spaces per depth level
		return new String(new char[depth]).replace("\0", "  ") + "\"" + getExpression() + "\"";
	}

}
