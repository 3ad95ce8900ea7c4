/*
 * Writes a string map as {key|value} entries and parses it back. Encoding drops every ¤ and then
 * escapes {, } and | as ¤<, ¤> and ¤!, so keys and values cannot clash with the framing; decoding
 * reverses those three escapes. The length-capped overload keeps only entries that fit, in the
 * map's iteration order.
 */
package no.fenreza.findit.util;

import java.util.HashMap;
import java.util.Map;

public class MapToStringUtil {
	
	private static String decodeString(String s) {
		if (s == null) return "";
		String result = s.replace("¤<","{");
		result = result.replace("¤>","}");
		result = result.replace("¤!","|");
		return result;
	}
	
	private static String encodeString(String s) {
		if (s == null) return "";
		String result = s.replace("¤","");
		result = result.replace("{","¤<");
		result = result.replace("}","¤>");
		result = result.replace("|","¤!");
		return result;
	}
	
	public static Map<String,String> deserializeMapFromString(String mapString) {
		Map<String,String> map = new HashMap<String,String>();
		
		// Without all three framing characters nothing can be parsed, so an empty map is returned.
		if (mapString == null || mapString.contains("{") == false || mapString.contains("}") == false ||
				mapString.contains("|") == false)
			return map;
		
		String[] mapSplit = mapString.split("\\{");
		for (String s : mapSplit) {
			try {
				if (s.endsWith("}"))
					s = s.substring(0, s.length()-1);
				if (s.contains("|")) {
					// Limit -1 keeps a trailing empty value, so "{k|}" gives k mapped to "" rather
					// than failing at kv[1].
					String[] kv = s.split("\\|", -1);
					String key = decodeString(kv[0]);
					String val = decodeString(kv[1]);
					// Entries with an empty key are skipped.
					if (key.isEmpty() == false)
						map.put(key,val);
				}				
			} catch (Exception e){}
		}
		return map;
	}
	
	public static String serializeMapToString(Map<String,String> map) {
		return serializeMapToString(map, Integer.MAX_VALUE);
	}
	
	public static String serializeMapToString(Map<String,String> map, Integer maxStringLength) {
		StringBuilder mapAsString = new StringBuilder();
		int lengthSoFar = 0;
		if (map != null) {
			for (Map.Entry<String,String> kv : map.entrySet()){
				if (kv.getKey() != null){
					String k = encodeString(kv.getKey().toString());
					// A null value is written as an empty value and reads back as "", not null.
					String v = "";
					if (kv.getValue() != null)
						v = encodeString(kv.getValue().toString());
					
					// The 3 counts the two braces and the bar, so key "ab" with value "c" takes 6
					// characters.
					int serializedLength = k.length() + v.length() + 3;
					
					// Strictly less keeps the total under the cap. An entry that does not fit is
					// skipped, but later shorter entries may still be added.
					if (lengthSoFar + serializedLength < maxStringLength) {
						lengthSoFar += serializedLength;
						mapAsString.append("{");
						mapAsString.append(k);
						mapAsString.append("|");
						if (kv.getValue() != null)
							mapAsString.append(v);
						mapAsString.append("}");
					}
				}
			}
		}
		return mapAsString.toString();
	}
	
	
}
