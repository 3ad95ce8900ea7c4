/*
 * Parses a semicolon-separated filter text into a tree of groups and leaves, then evaluates that
 * tree against an object. The constructor escapes and normalizes the text.
 * addExpressionRecursively then takes one item at a time: a keyword followed by '(' becomes a
 * nested group built from the bracketed text, and anything else becomes a leaf from the supplied
 * factory. Evaluation passes the same object and time zone to every child and combines the answers
 * by the group's type.
 */
package no.fenreza.expressionfilter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionGroup extends ExpressionNode
{
	private static final Logger LOG = LoggerFactory.getLogger(ExpressionGroup.class);

	public static enum ExpressionGroupType
	{
		AND, OR, NOT;
	}

	private ExpressionGroupType type = ExpressionGroupType.AND;

	/**
	 * Children in the order they appear in the text; getNodes returns this list itself.
	 */
	private List<ExpressionNode> nodes = new ArrayList<>();

	public ExpressionGroup(ExpressionGroupType type, String content, ExpressionLeafFactory factory)
	{
		this.type = type;
		String e = escape(content.trim());
		// Drops spaces before '(' so a group keyword always ends at index 3 ("AND(", "NOT("). The
		// next line then turns "OR(" back into "OR (", so every keyword plus '(' is four characters long.
		e = e.replaceAll("[ ]*\\" + START_CHAR, START_CHAR + "");
		e = e.replace("OR" + START_CHAR, "OR " + START_CHAR);
		addExpressionRecursively(e, factory);

	}

	/**
	 * The top level is an implicit AND, so "a:equals=1; b:equals=2" needs both leaves to hold.
	 */
	public static ExpressionGroup build(String filter, ExpressionLeafFactory factory)
	{
		return new ExpressionGroup(ExpressionGroupType.AND, filter.trim(), factory);
	}

	private void addExpressionRecursively(String text, ExpressionLeafFactory factory)
	{
		// Text left from the previous step begins with the ';' that ended the item just consumed.
		if (text.startsWith(";"))
			text = text.substring(1);

		text = text.trim();
		if (text.isEmpty())
			return;

		String[] es = text.split(";");

		ExpressionGroup l;
		// A group item has its '(' at index 3, as in "AND(", "NOT(" or the normalized "OR (".
		if (es[0].trim().isEmpty() == false && es[0].trim().length() > 3
				&& es[0].trim().charAt(3) == START_CHAR)
		{
			// For "AND(a;OR (b))" the scan starts at 4 and returns 12, the outer ')'; with no
			// matching ')' it returns -1 and the substring calls throw.
			int lastIndex = getIndexOfMatchingEndChar(text, text.indexOf(START_CHAR) + 1);
			String group = text.substring(text.indexOf(START_CHAR) - 3, lastIndex).trim();
			ExpressionGroupType t = ExpressionGroupType.AND;

			if (group.toUpperCase().startsWith("AND"))
				t = ExpressionGroupType.AND;
			else if (group.toUpperCase().startsWith("OR"))
				t = ExpressionGroupType.OR;
			else if (group.toUpperCase().startsWith("NOT"))
				t = ExpressionGroupType.NOT;
			// Dropping the four-character prefix leaves "a;OR (b)" in that example, which becomes
			// the child group's content.
			l = new ExpressionGroup(t, group.substring(4), factory);
			nodes.add(l);
			String remaining = text.substring(lastIndex + 1);
			addExpressionRecursively(remaining, factory);
		}
		else
		{
			if (!es[0].trim().isEmpty())
				nodes.add(factory.createNewLeaf(es[0].trim()));

			// The rest begins with the ';' after this leaf, which the next call strips.
			addExpressionRecursively(text.substring(es[0].length()), factory);
		}
	}

	/**
	 * Depth starts at 1 because startFrom is just past an opening '('; the result is the index in
	 * text where depth returns to 0.
	 */
	private int getIndexOfMatchingEndChar(String text, int startFrom)
	{
		String s = text.substring(startFrom);
		int n = startFrom;
		int state = 1;
		for (char c : s.toCharArray())
		{
			if (c == START_CHAR)
				state++;
			else if (c == END_CHAR)
				state--;
			if (state == 0)
				return n;
			n++;
		}
		return -1;
	}

	public List<ExpressionNode> getNodes()
	{
		return nodes;
	}

	@Override
	public boolean evaluate(Object jo)
	{
		return evaluate(jo, "UTC");
	}

	@Override
	public boolean evaluate(Object jo, String defaultTimezone)
	{
		// With no children, AND yields true, OR yields false and NOT yields true.
		boolean anyTrue = false;
		boolean allTrue = true;

		for (ExpressionNode node : nodes)
		{
			final boolean nodeTrue = node.evaluate(jo, defaultTimezone);
			anyTrue = anyTrue || nodeTrue;
			allTrue = allTrue && nodeTrue;
		}
		
		if (type.equals(ExpressionGroupType.AND))
			return allTrue;
		if (type.equals(ExpressionGroupType.OR))
			return anyTrue;
		// NOT is true only when no child is true, so it negates the OR of all children.
		if (type.equals(ExpressionGroupType.NOT))
			return !anyTrue;

		LOG.warn("Impossible expression group type " + type);
		return false;
	}

	@Override
	public String toPrettyString(int depth)
	{
		final int nextDepth = depth + 1;
		// Indentation of two spaces per depth level
		String tab = new String(new char[depth]).replace("\0", "  ");
		StringBuilder s = new StringBuilder();
		s.append(tab);
		s.append(type.toString());
		s.append(" ");
		s.append(START_CHAR);
		s.append("\n");
		// Each child is followed by ';', the same separator the parser splits on.
		for (ExpressionNode n : getNodes())
		{
			s.append(n.toPrettyString(nextDepth));
			s.append(";\n");
		}
		s.append(tab);
		s.append(END_CHAR);
		return s.toString();
	}

}
