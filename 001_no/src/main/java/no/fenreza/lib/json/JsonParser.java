package no.fenreza.lib.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * Pull parser for JSON, built on Gson's JsonReader.
 *
 * Each call to next() reads one event: EVT_OBJECT (1) and EVT_ARRAY (3) when an object or array
 * opens, EVT_OBJECT_END (2) and EVT_ARRAY_END (4) when it closes, EVT_END (5) at the end of the
 * input and EVT_VALUE (6) for a scalar value. Inside an object, the events of a member's value
 * carry the member's name in getMemberName().
 *
 * Scalar values are returned raw: strings keep their surrounding quotes (with escapes resolved),
 * numbers keep their text, and true, false and null are returned as those words.
 */
public class JsonParser {
	public static final int EVT_OBJECT = 1;
	public static final int EVT_OBJECT_END = 2;
	public static final int EVT_ARRAY = 3;
	public static final int EVT_ARRAY_END = 4;
	public static final int EVT_END = 5;
	public static final int EVT_VALUE = 6;

	/**
	 * Bit 1 of the options makes the parser lenient (Gson's lenient mode).
	 */
	public static final int OPT_LENIENT = 1;

	private static final Pattern LINE = Pattern.compile(" at line (\\d+)");

	private final int options;
	private String inputName;
	private JsonReader reader;
	private boolean closeInput;
	private String memberName;
	private String memberValue;
	private int eventLine;

	public JsonParser(int options) {
		this.options = options;
	}

	/**
	 * Set the input to parse, resetting the parser.
	 *
	 * @param name Name of the input, used in error messages.
	 * @param is Stream to read from.
	 * @param encoding Character encoding of the stream.
	 * @param closeInput If true, close() also closes the stream.
	 */
	public void setInput(String name, InputStream is, String encoding, boolean closeInput) throws IOException {
		inputName = name;
		reader = new JsonReader(new InputStreamReader(is, encoding));
		reader.setLenient((options & OPT_LENIENT) != 0);
		this.closeInput = closeInput;
		memberName = null;
		memberValue = null;
		eventLine = 1;
	}

	/**
	 * Read the next event.
	 *
	 * @return One of the EVT_ codes.
	 * @throws JsonEscape if the input is not valid JSON or cannot be read.
	 */
	public int next() {
		try {
			JsonToken token = reader.peek();
			if (token == JsonToken.NAME) {
				memberName = reader.nextName();
				token = reader.peek();
			}
			eventLine = getLine();
			switch (token) {
			case BEGIN_OBJECT:
				reader.beginObject();
				return EVT_OBJECT;
			case END_OBJECT:
				reader.endObject();
				return EVT_OBJECT_END;
			case BEGIN_ARRAY:
				reader.beginArray();
				return EVT_ARRAY;
			case END_ARRAY:
				reader.endArray();
				return EVT_ARRAY_END;
			case END_DOCUMENT:
				return EVT_END;
			case STRING:
				memberValue = '"' + reader.nextString() + '"';
				return EVT_VALUE;
			case BOOLEAN:
				memberValue = String.valueOf(reader.nextBoolean());
				return EVT_VALUE;
			case NULL:
				reader.nextNull();
				memberValue = "null";
				return EVT_VALUE;
			default: // NUMBER
				memberValue = reader.nextString();
				return EVT_VALUE;
			}
		}
		catch (IOException e) {
			throw new JsonEscape(inputName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Name of the member whose value the last event read.
	 */
	public String getMemberName() {
		return memberName;
	}

	/**
	 * Raw value read by the last EVT_VALUE event.
	 */
	public String getMemberValue() {
		return memberValue;
	}

	/**
	 * Skip the rest of the object just opened by EVT_OBJECT, including its end.
	 */
	public void skipObject() {
		try {
			while (reader.hasNext()) {
				reader.nextName();
				reader.skipValue();
			}
			reader.endObject();
		}
		catch (IOException e) {
			throw new JsonEscape(inputName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Skip the rest of the array just opened by EVT_ARRAY, including its end.
	 */
	public void skipArray() {
		try {
			while (reader.hasNext()) {
				reader.skipValue();
			}
			reader.endArray();
		}
		catch (IOException e) {
			throw new JsonEscape(inputName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Input line of the last event.
	 */
	public int getEventLine() {
		return eventLine;
	}

	/**
	 * Current position in the input.
	 */
	public InputLocation getInputLocation() {
		return new InputLocation(getLine());
	}

	/**
	 * Release the input; the stream itself is closed only if setInput was told so.
	 */
	public void close() throws IOException {
		if (closeInput && reader != null) {
			reader.close();
		}
		reader = null;
	}

	/**
	 * JsonReader keeps its line to itself but shows it in toString().
	 */
	private int getLine() {
		Matcher m = LINE.matcher(reader.toString());
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	public static boolean isQuoted(String value) {
		return value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"';
	}

	public static String stripQuotes(String value) {
		return isQuoted(value) ? value.substring(1, value.length() - 1) : value;
	}

	public static class InputLocation {
		private final int inputLine;

		InputLocation(int inputLine) {
			this.inputLine = inputLine;
		}

		public int getInputLine() {
			return inputLine;
		}
	}

	/**
	 * Thrown by the parser when the input is not valid JSON or cannot be read.
	 */
	public static class JsonEscape extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public JsonEscape(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
