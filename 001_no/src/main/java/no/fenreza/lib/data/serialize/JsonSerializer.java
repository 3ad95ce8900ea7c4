package no.fenreza.lib.data.serialize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataSerializer;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.MetaGroupNode;
import no.fenreza.lib.data.MetaItemNode;
import no.fenreza.lib.data.MetaNode;
import no.fenreza.lib.json.JsonParser;
import no.fenreza.lib.log.LogEvent;
import no.fenreza.lib.log.Logger;

/**
 * Serializer to/from JSON.
 * 
 * This serializer can parse any, except:
 * 
 * - Values at root level or within arrays, including objects or arrays 
 * - Arrays with more than one dimension
 * - Repeating values NOT in array
 *
 */
public class JsonSerializer implements DataSerializer {
	// output stuff
	OutputStreamWriter output;
	/**
	 * Written after every object and array opening and every separating comma, and before each
	 * closing bracket.
	 */
	CharSequence newLine = "\n";
	CharSequence indent = "   ";
	int level;
	/**
	 * Set by trav: after node.process(trav), exactly one of groupNode and valueNode is non-null.
	 * Read them right after the call, because nested writes overwrite them.
	 */
	DataGroupNode groupNode = null;
	DataValueNode valueNode = null;

	// parsing stuff
	int parserOpt = 0; // parser options bitmask
	/**
	 * Bit 1 is the include-meta flag toggled by setIncludeMeta, so the default of 1 has it set.
	 */
	int metaOpt = 1; // meta options bitmask
	String rootName = "";
	JsonParser parser = null;
	DataSerializer.ParseResult parseResult = null;


	/**
	 * Implementation of traverser to handle entering groups and items.
	 */
	DataNode.Traverser trav = new DataNode.Traverser() {
		public boolean enterGroup(DataGroupNode node){
			valueNode = null;
			groupNode = node;
			return false;
		}

		public boolean exitGroup(DataGroupNode node){
			return true;
		}

		public boolean processItem(DataValueNode item){
			groupNode = null;
			valueNode = item;
			return false;
		}
	};

	/**
	 * Set meta options to use when serializing and deSerialize.
	 * See options in DataSerializer.
	 *
	 * @see DataSerializer
	 * @param metaFlags Options bitmask.
	 */
	public void setMetaOptions(int metaFlags) {
		metaOpt = metaFlags;
	}

	/**
	 * Shorthand to set or clear the include-meta flag of the meta options.
	 * @param include Set to true to include MetaItems. 
	 */
	public void setIncludeMeta(boolean include) {
		if (include) {
			metaOpt |= 1;
		}
		else {
			metaOpt &= ~1;
		}
	}

	/**
	 * Set indent/newline for output.
	 * 
	 * @param newLine CharSequence to add as newline character.
	 * @param indent CharSequence to add as indent character.
	 */
	public void setOutputFormat(CharSequence newLine, CharSequence indent) {
		this.newLine = newLine;
		this.indent = indent;
	}

	/**
	 * Set parsing options.
	 * 
	 * @param options Bitmask for parsing options.
	 */
	public void setParsingOptions(int options) {
		// Takes effect only if the parser has not been created yet, since deSerialize builds it
		// once and reuses it.
		parserOpt = options;
	}

	/**
	 * Set root name - used for the root node when deserializing.
	 * @param name Name as a string.
	 */
	public void setRootName(String name) {
		rootName = name;
	}

	public void serialize(DataGroupNode node, OutputStream os) throws IOException {
		// Each call replaces the writer and resets level. All writing state lives in fields, so
		// one instance cannot serialize two trees at the same time.
		output = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		level = 0;
		writeGroup(node);

		output.flush();
	}

	public String serialize(DataGroupNode node) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			serialize(node, os);
			return os.toString(StandardCharsets.UTF_8.name());
		}
		catch (IOException ex) {}

		// Reached only if writing to the in-memory stream failed.
		return null;
	}


	@Override
	public DataSerializer.ParseResult deSerialize(InputStream is, MetaGroupNode meta) throws IOException {
		parseResult = new DataSerializer.ParseResult();

		// Created once with the parserOpt in force at that moment, and reused by later calls.
		if (parser == null) {
			parser = new JsonParser(parserOpt);
		}

		parser.setInput("input", is, "UTF-8", false);

		try {
			// The document must open with an object; otherwise an error is recorded and
			// parseResult.data stays null.
			if (parser.next() == JsonParser.EVT_OBJECT) {
				// With bit 0x40 and no meta, a meta tree is built from the input. createObject
				// relies on this: under 0x40 it adds to meta without a null check.
				if (meta == null && (metaOpt & METAFLAG_CREATE_META) != 0) { 
					meta = new MetaGroupNode(rootName);
				}

				DataGroupNode root;

				if (meta != null && (metaOpt & 1) != 0) {
					root = new DataGroupNode(meta);
				}
				else {
					root = new DataGroupNode(rootName);
				}

				createObject(root, meta);
				// Assigned only after the whole tree is parsed, so a ParserEscape thrown anywhere
				// below leaves data null and records one error.
				parseResult.data = root;

			}
			else {
				parseError("Invalid JSON - did not start with object", parser.getEventLine(), null);
			}
		}
		catch (JsonParser.JsonEscape je) {
			// Errors from the JSON parser carry the input line; other errors carry the line of the
			// current event.
			parseError(je.getMessage(), parser.getInputLocation().getInputLine(), je);
		}
		catch (ParserEscape pe) {
			parseError(pe.getMessage(), parser.getEventLine(), null);
		}

		parser.close();
		return parseResult;
	}

	private void parseError(String mes, int line, Exception e) {
		// At most 32 errors are kept, and later ones are dropped.
		if (parseResult.errors.size() < MAX_ERROR_LOGSIZE) {
			parseResult.errors.add(new LogEvent("JsonParser", Logger.WARN, mes, line, e));
		}
	}

	/**
	 * Create an object node by taking all members and checking all
	 * required nodes were found
	 */
	private void createObject(DataGroupNode node, MetaGroupNode meta) {
		int evt;
		// Without meta, every member is accepted as unknown.
		boolean allowUnknown = meta == null ? true : meta.isAllowUnknown();

		/**
		 * This loop iterates over all members of the current object
		 * until the object ends.
		 */
		while (true) {
			evt = parser.next();

			// Either event ends this object's members; every other event carries a member name.
			if (evt == JsonParser.EVT_END || evt == JsonParser.EVT_OBJECT_END) {
				break;
			}

			String name = parser.getMemberName();
			MetaNode m = meta == null ? null : meta.getNode(name);

			if (evt == JsonParser.EVT_VALUE) {
				if (m != null) {
					parseMember(node, name, m);
				}
				else if (allowUnknown) {
					// Bit 8 drops unknown members. A scalar's value is already read, so unlike
					// objects and arrays it needs no skipping.
					if ((metaOpt & METAFLAG_UNKNOWN_ALLOWEDSKIP) == 0) {
						if ((metaOpt & METAFLAG_CREATE_META) != 0) {
							m = new MetaItemNode(name, null, null, MetaNode.CARD_ZERO_OR_ONE, 0, false);
							meta.putNode(m);
						}
						parseMember(node, name, m);
					}
				}
				else {
					// Bit 0x10 records the unknown name and carries on; without it the whole parse
					// aborts.
					if ((metaOpt & METAFLAG_UNKNOWN_ERRORSKIP) != 0) {
						parseError("Unknown member " + name, parser.getEventLine(), null);
					}
					else {
						throw new ParserEscape("Unknown member " + name);
					}
				}
			}
			else if (evt == JsonParser.EVT_OBJECT) {
				if (m != null) {
					parseObject(node, name, m);
				}
				else if (allowUnknown) {
					if ((metaOpt & METAFLAG_UNKNOWN_ALLOWEDSKIP) == 0) {
						if (m == null && (metaOpt & METAFLAG_CREATE_META) != 0) {
							m = new MetaGroupNode(name);
							meta.putNode(m);
						}
						parseObject(node, name, m);
					}
					else { // when ignoring, still need to get past the object
						parser.skipObject();
					}
				}
				else {
					if ((metaOpt & METAFLAG_UNKNOWN_ERRORSKIP) != 0) {
						parseError("Unknown object " + name, parser.getEventLine(), null);
						// Skip the object so parsing resumes at the next member.
						parser.skipObject();
					}
					else {
						throw new ParserEscape("Unknown object " + name);
					}
				}
			}
			else if (evt == JsonParser.EVT_ARRAY) {
				boolean parseArray = false;

				// A known single member given as an array is always fatal, even with bit 0x10.
				if (m != null && !m.isMultiple()) {
					throw new ParserEscape(name + " should be single, not array");
				}
				else if (m == null && allowUnknown) {
					if ((metaOpt & METAFLAG_UNKNOWN_ALLOWEDSKIP) == 0) {
						parseArray = true;
					}
				}
				else if (m == null) {
					if ((metaOpt & METAFLAG_UNKNOWN_ERRORSKIP) != 0) {
						parseError("Unknown array " + name, parser.getEventLine(), null);
					}
					else {
						throw new ParserEscape("Unknown array " + name);
					}
				}
				else {
					parseArray = true;
				}

				if (parseArray) {
					// Array elements are added as repeated children under the array's name, and
					// writeGroup turns same-named siblings back into an array. Events other than 6
					// and 1 inside the array add nothing.
					while ((evt = parser.next()) != JsonParser.EVT_ARRAY_END) {
						if (evt == JsonParser.EVT_VALUE) {
							// The meta made for the first element is reused for the rest. A later
							// element of the other kind therefore fails the kind check in
							// parseMember or parseObject.
							if (m == null && (metaOpt & METAFLAG_CREATE_META) != 0) {
								m = new MetaItemNode(name, null, null, MetaNode.CARD_ZERO_OR_MORE, 0, false);
								meta.putNode(m);
							}
							parseMember(node, name, m);
						}
						else if (evt == JsonParser.EVT_OBJECT) {
							if (m == null && (metaOpt & METAFLAG_CREATE_META) != 0) {
								m = new MetaGroupNode(name, MetaNode.CARD_ZERO_OR_MORE, false, true);
								meta.putNode(m);
							}
							parseObject(node, name, m);
						}
					}
				}
				else {
					// Reached when the array is ignored or only reported; skipping keeps the
					// parser at the next member.
					parser.skipArray();
				}
			}
		} // while

		// Checked after all members are read, because counts are only known then.
		if (meta != null) {
			/**
			 * Check all required members existed and are not multiple
			 */
			for (MetaNode met : meta) {
				// Array elements count one by one here, since they were added as repeated
				// children.
				int count = node.childNodes(met.name);

				if (met.isRequired() && count == 0) {
					// Bit 0x20 makes a missing required member fatal. Otherwise bit 4 reports it
					// and bit 2 fills in data from the meta.
					if ((metaOpt & METAFLAG_INVALID_EXCEPTION) != 0) {
						throw new ParserEscape(node.name + " is missing member " + met.name);
					}
					else {
						if ((metaOpt & METAFLAG_MISSING_ERROR) != 0) {
							parseError(node.name + " is missing member " + met.name, parser.getEventLine(), null);
						}
						if ((metaOpt & METAFLAG_MISSING_CREATE) != 0) {
							met.createData(node, false);
						}
					}
				}
				else if (!met.isMultiple() && count > 1) {
					// A repeated non-multiple member is fatal whatever bits are set.
					throw new ParserEscape(met.name + " should be single, not multiple");
				}
			}
		}
	}

	/**
	 * Create an object from the parse and add to parent
	 */
	private void parseObject(DataGroupNode parent, String name, MetaNode m) {
		// Without meta, nested objects are also parsed without meta.
		if (m == null) {
			DataGroupNode g = new DataGroupNode(name);
			createObject(g, null);
			parent.addNodeRaw(g);
		}
		else if (m instanceof MetaItemNode) {
			throw new ParserEscape("Expected object instead of member for " + name);
		}
		else {
			DataGroupNode g;

			if ((metaOpt & 1) != 0) {
				g = new DataGroupNode((MetaGroupNode)m);
			}
			else {
				g = new DataGroupNode(name);
			}

			createObject(g, (MetaGroupNode)m);

			// Validity is checked only after the children are built.
			if ((metaOpt & METAFLAG_INVALID_EXCEPTION) != 0 && !g.isValid()) {
				throw new ParserEscape("Invalid content of object " + name);
			}

			parent.addNodeRaw(g);
		}
	}

	/**
	 * Create a node from the parse and add to parent
	 */
	private void parseMember(DataGroupNode parent, String name, MetaNode m) {
		if (m == null) {
			parent.addNodeRaw(createValueNode(name, parser.getMemberValue(), null));
		}
		else if (m instanceof MetaGroupNode) {
			// A group in meta accepts a scalar only when it is null, and then nothing is added.
			if (parser.getMemberValue() == null || parser.getMemberValue().equals("null")) {
				// OK
			}
			else {
				throw new ParserEscape("Expected member instead of object for " + name);
			}
		}
		else {
			DataValueNode n = createValueNode(name, parser.getMemberValue(), (MetaItemNode)m);

			if ((metaOpt & METAFLAG_INVALID_EXCEPTION) != 0 && !n.isValid()) {
				throw new ParserEscape("Invalid value of " + name);
			}

			parent.addNodeRaw(n);
		}
	}

	/**
	 * Create a value node by converting the 'raw' value to correct data type, 
	 * depending on meta item (if provided).
	 */
	private DataValueNode createValueNode(String name, String value, MetaItemNode meta) {
		MetaItemNode.DataType type = meta == null ? null : meta.getDataType();
		Object val;

		// Raw values keep their quotes, so only an unquoted null matches. A quoted "null" yields
		// the text null.
		if (value == null || value.equalsIgnoreCase("null")) {
			val = null;
		}
		else {
			if (JsonParser.isQuoted(value)) {
				if (type != null) {
					val = type.parseString(JsonParser.stripQuotes(value)); // will be null if parse failed
				}
				else {
					val = JsonParser.stripQuotes(value);
				}
			}
			else if (value.equalsIgnoreCase("true")) {
				val = Boolean.TRUE;
			}
			else if (value.equalsIgnoreCase("false")) {
				val = Boolean.FALSE;
			}
			else {
				if (type != null) {
					val = type.parseString(value); // will be null if parse failed
				}
				else {
					try {
						// For example, 1.5 and 1e5 give a Double and 15 gives a Long, while an
						// integer beyond long range gives a BigInteger.
						if (value.contains(".") || value.contains("e") || value.contains("E")) { // this is an approximation - we _could_ parse chars, but use generic Number type for now
							val = Double.parseDouble(value);
						}
						else {
							try {
								val = Long.parseLong(value);
							}
							catch (NumberFormatException e) {
								val = new BigInteger(value);
							}
						}
					}
					catch (NumberFormatException e) {
						val = null;
					}
				}

				// Only unquoted values reach this check. A quoted value that fails type parsing
				// stays null without an error.
				if (val == null) {
					throw new ParserEscape("Invalid value " + value);
				}
			}
		}

		// Requires the exact class of the meta type, so subclasses are rejected.
		if (type != null && val != null && type.DataClass != val.getClass()) {
			throw new ParserEscape("Value " + val + " incompatible with meta type " + type);
		}

		// Bit 1 binds the node to its meta item; otherwise only the name is kept.
		if (meta != null && (metaOpt & 1) != 0) {
			return new DataValueNode(meta, val);
		}
		else {
			return new DataValueNode(name, val);
		}
	}

	/**
	 * Write data node as object.
	 */
	private void writeGroup(DataGroupNode node) throws IOException {
		output.append('{').append(newLine);
		level++;

		boolean first = true;
		Set<String> arrayNames = new HashSet<>();

		for (int i = 0; i < node.childNodes(); i++) {
			DataNode n = node.getChildNode(i);

			// Names already written as an array are skipped. For example, children a, b, a are
			// written as "a":[a, a] followed by "b".
			if (!arrayNames.contains(n.getName())) {
				// A comma goes before every entry but the first, so none trails.
				if (!first) {
					output.append(',').append(newLine);
				}

				writeName(n);

				// Without meta, a name becomes an array only when it repeats. A multiple meta node
				// always gives an array, even with one element.
				if (n.getMetaNode() == null) {
					List<DataNode> nodes = node.getChildNodes(n.getName(), null);

					if (nodes.size() > 1) {
						writeArray(nodes);
						arrayNames.add(n.getName());
					}
					else {
						n.process(trav);
						if (valueNode != null) {
							writeValue(valueNode);
						}
						else {
							writeGroup(groupNode);
						}
					}
				}
				else if (n.getMetaNode().isMultiple()) {
					List<DataNode> nodes = node.getChildNodes(n.getName(), null);
					writeArray(nodes);
					arrayNames.add(n.getName());
				}
				else {
					n.process(trav);
					if (valueNode != null) {
						writeValue(valueNode);
					}
					else {
						writeGroup(groupNode);
					}
				}
				first = false;
			}

		}

		output.append(newLine);
		level--;
		if (indent != null) {
			for (int i = 0; i < level; i++) {
				output.append(indent);
			}
		}
		output.append('}');

	}

	/**
	 * Write the name of a value.
	 */
	private void writeName(DataNode node) throws IOException {
		if (indent != null) {
			for (int i = 0; i < level; i++) {				
				output.append(indent);
			}
		}

		outputString(node.getName());
		output.append(':');
	}

	/**
	 * Write nodes as JSON array
	 */
	private void writeArray(List<DataNode> nodes) throws IOException {
		output.append('[').append(newLine);
		level++;
		boolean first = true;

		for (DataNode n : nodes) {
			if (!first) {
				output.append(',').append(newLine);
			}
			if (indent != null) {
				for (int i = 0; i < level; i++) {				
					output.append(indent);
				}
			}
			n.process(trav);
			if (valueNode != null) {
				writeValue(valueNode);
			}
			else {
				writeGroup(groupNode);
			}

			first = false;
		}

		output.append(newLine);
		level--;
		if (indent != null) {
			for (int i = 0; i < level; i++) {
				output.append(indent);
			}
		}
		output.append(']');
	}

	/**
	 * Write value node. This differs from XML, we can haz
	 * real objects and proper arrays!
	 */
	private void writeValue(DataValueNode item) throws IOException {
		MetaItemNode meta = item.getMetaItem();
		Object val = item.getValue();

		if (val == null) {
			output.append("null");
		}
		else if (meta != null && meta.getDataType() != null) {
			if (meta.getDataType() == MetaItemNode.DataType.BOOLEAN) {
				output.append(val.toString());	
			}
			else if (meta.getDataType().isNumber) {
				Double dob = ((Number)val).doubleValue();
				if (dob.isInfinite() || dob.isNaN()) {
					output.append("null"); // not representable as a JSON number
				}
				else {
					output.append(val.toString());
				}
			}
			else {
				outputString(item.getValue().toString());
			}
		}
		else if (val instanceof Boolean) {
			output.append(val.toString());
		}
		else if (val instanceof Number) {
			Double dob = ((Number)val).doubleValue();
			if (dob.isInfinite() || dob.isNaN()) {
				output.append("null"); // not representable as a JSON number
			}
			else {
				output.append(val.toString());
			}
		}
		else {
			// For now, treat all other data types as string data
			outputString(item.getValue().toString());
		}		
	}

	/**
	 * Outputs a JSON string by escaping some special chars if needed.
	 */
	private void outputString(String str) throws IOException {
		output.append('"');

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);

			if (ch == '"' || ch == '\\') {
				output.append('\\').append(ch);
			}
			else if (ch == '\b') {
				output.append('\\').append('b');
			}
			else if (ch == '\f') {
				output.append('\\').append('f');
			}
			else if (ch == '\n') {
				output.append('\\').append('n');
			}
			else if (ch == '\r') {
				output.append('\\').append('r');
			}
			else if (ch == '\t') {
				output.append('\\').append('t');
			}
			else if (ch < 0x20) {
				output.append(String.format("\\u%04x", (int) ch));
			}
			else { // don't append as unicode or backslash
				output.append(ch);
			}
		}
		output.append('"');
	}


	/**
	 * Exception class for escaping from parser in a controlled manner.
	 */
	static class ParserEscape extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public ParserEscape(String message) {
			super(message);
		}
	}

}
