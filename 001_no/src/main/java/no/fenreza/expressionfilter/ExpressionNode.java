/*
 * Base of the filter tree, sharing the bracket characters, the escape scheme and the evaluate and
 * pretty-print contract between groups and leaves.
 */
package no.fenreza.expressionfilter;

public abstract class ExpressionNode
{
	public static char START_CHAR = '(';
	public static char END_CHAR = ')';

	public abstract boolean evaluate(Object jo);

	public abstract boolean evaluate(Object jo, String defaultTimezone);

	/**
	 * Turns backslash-escaped '(', ')', ';' and '.' into \[, \], \: and \, so the group parser
	 * ignores them; unescape maps them back to the bare characters.
	 */
	public static String escape(String s)
	{
		return s.replace("\\" + START_CHAR, "\\[").replace("\\" + END_CHAR, "\\]")
				.replace("\\;", "\\:").replace("\\.", "\\,");
	}

	public static String unescape(String s)
	{
		return s.replace("\\[", START_CHAR + "").replace("\\]", END_CHAR + "")
				.replace("\\:", ";").replace("\\,", ".");
	}

	public String toPrettyString()
	{
		return toPrettyString(0);
	}

	public abstract String  toPrettyString(int depth);

}
