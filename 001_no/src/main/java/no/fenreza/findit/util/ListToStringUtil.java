/*
 * Turns a list of strings into brace-wrapped entries such as {a}{b} and back. Braces inside items
 * are removed on writing, so an item cannot break the framing, and reading splits on the opening
 * brace and strips what remains.
 */
package no.fenreza.findit.util;

import java.util.ArrayList;
import java.util.List;

public class ListToStringUtil {
	
	private static String decodeString(String s) {
		if (s == null) return "";
		String result = s.replace("}","");
		result = result.replace("{","");
		return result;
	}
	
	private static String encodeString(String s) {
		if (s == null) return "";
		String result = s.replace("}","");
		result = result.replace("{","");
		return result;
	}
	
	public static List<String> deserialize(String listString) {
		List<String> list = new ArrayList<String>();
		// Input lacking either brace yields an empty list, and an empty list serializes to "", so
		// that case round-trips.
		if (listString == null || listString.contains("{") == false || listString.contains("}") == false)
			return list;
		String[] listSplit = listString.split("\\{");
		for (String s : listSplit) {
			try {
				String decoded = decodeString(s);
				// Empty pieces, including the one before the first brace, are dropped, so
				// "{a}{}{b}" reads back as [a, b].
				if (decoded.isEmpty() == false)
					list.add(decoded);
			} catch (Exception e){}
		}
		return list;
	}
	
	public static String serialize(List<String> list) {
		StringBuilder listAsString = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				// Null items are skipped, not written as empty entries.
				if (s == null) continue;
				listAsString.append("{");
				listAsString.append(encodeString(s));
				listAsString.append("}");
			}
		}
		return listAsString.toString();
	}
	
	
}
