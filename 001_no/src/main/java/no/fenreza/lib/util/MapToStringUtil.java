package no.fenreza.lib.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Util for converting a string map to a serializable string
 * 
 */
public class MapToStringUtil {
	/**
	 * Null becomes an empty string, and brace and bar characters are removed.
	 */
	private static String decodeString(String s) {
		if (s == null)
			return "";
		// remove '}{|'
		String result = s.replace("}", "");
		result = result.replace("{", "");
		result = result.replace("|", "");
		return result;
	}

	/**
	 * Strips the framing characters '{', '|' and '}' so keys and values cannot break the
	 * "{key|value}" format.
	 */
	private static String encodeString(String s) {
		if (s == null)
			return "";
		// remove '}{|'
		String result = s.replace("}", "");
		result = result.replace("{", "");
		result = result.replace("|", "");
		return result;
	}

	/**
	 * Converts a string created by serializeMapToString into a map
	 */
	public static Map<String, String> deserializeMapFromString(String mapString) {
		// Input lacking any of '{', '}' or '|' yields an empty map.
		Map<String, String> map = new HashMap<String, String>();
		if (mapString == null || !mapString.contains("{")
				|| !mapString.contains("}") || !mapString.contains("|"))
			return map;

		String keyStart = "{";
		// split on key start
		String[] mapSplit = mapString.split("\\" + keyStart);
		for (String s : mapSplit) {
			try {
				// skip strings without a key/value separator
				if (s.contains("|")) {
					// An entry like "k|" without '}' splits into one part. The index error is
					// caught and the entry dropped.
					String[] kv = s.split("\\|");
					String key = decodeString(kv[0]);
					String val = decodeString(kv[1]);

					// Entries with empty keys are dropped, and a repeated key keeps its last
					// value.
					if (key != null && key.length() > 0)
						map.put(key, val);
				}
			} catch (Exception e) {
			}
		}

		return map;
	}

	/**
	 * Converts the provided map to a serializable string. Max length is set to
	 * maxIntValue
	 */
	public static String serializeMapToString(Map<String, String> map) {
		return serializeMapToString(map, Integer.MAX_VALUE);
	}

	/**
	 * Converts the provided map to a serializable string with max maxStringLength
	 * length.
	 */
	public static String serializeMapToString(Map<String, String> map,
			Integer maxStringLength) {
		StringBuilder mapAsString = new StringBuilder();

		int lengthSoFar = 0;

		if (map != null) {
			for (Map.Entry<String, String> kv : map.entrySet()) {
				if (kv.getKey() != null) {
					String k = encodeString(kv.getKey()), v = "";

					if (kv.getValue() != null)
						v = encodeString(kv.getValue());

					// Adds 3 for '{', '|' and '}'. Key "ab" with value "c" gives "{ab|c}", which
					// is 2 + 1 + 3 = 6.
					int serializedLength = k.length() + v.length() + 3;

					// An entry that would reach the limit is skipped, but later shorter entries
					// may still fit. The limit follows map iteration order and is never reached.
					if (lengthSoFar + serializedLength < maxStringLength) {
						lengthSoFar += serializedLength;

						mapAsString.append('{');
						mapAsString.append(k);

						mapAsString.append('|');

						if (kv.getValue() != null) {
							mapAsString.append(v);
						}

						mapAsString.append('}');
					}
				}
			}
		}

		return mapAsString.toString();
	}
}
