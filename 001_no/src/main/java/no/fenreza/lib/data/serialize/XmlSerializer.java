package no.fenreza.lib.data.serialize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataNode;
import no.fenreza.lib.data.DataSerializer;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.MetaGroupNode;
import no.fenreza.lib.data.MetaItemNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serializer writing data and item nodes as XML.
 * 
 * This implementation currently does not handle meta data - all output
 * is based on data only.
 */
public class XmlSerializer implements DataSerializer {
	OutputStreamWriter output;
	/**
	 * Overrides the name of the outermost element only.
	 */
	String root = null;
	CharSequence indent = "   ";
	int level;
	DataGroupNode groupNode = null;
	DataValueNode valueNode = null;


	// parsing stuff
	int metaOpt = 1; // meta options bitmask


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
	 * Set indent for output.
	 * 
	 * @param indent CharSequence to add as indent character. Use null for no indentation.
	 */
	public void setIndent(CharSequence indent) {
		this.indent = indent;
	}

	/**
	 * Set root name. Note that this is used only when
	 * serializing, it is ignored when parsing.
	 * 
	 * @param rootElement Name used for the root element.
	 */
	public void setRootElement(String rootElement) {
		root = rootElement;
	}

	public void serialize(DataGroupNode node, OutputStream os) throws IOException {		

		output = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		level = 0;
		processGroup(node);

		output.flush();
	}

	/**
	 * Deserialize a stream to a DataGroupNode.
	 *
	 * NOTE: XML does not use root name from meta at all!
	 *
	 * @param is InputStream to read from.
	 * @param meta Optional meta data to guide parsing. 
	 */
	@Override
	public ParseResult deSerialize(InputStream is, MetaGroupNode meta) throws IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Set on the factory before newSAXParser, since only parsers created afterwards take these
		// settings.
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");

		try {
			SAXParser parser = factory.newSAXParser();
			ParserHandler handler = new ParserHandler(meta);
			parser.parse(is, handler);

			// Parse failures are thrown as IOException rather than collected in the result's
			// errors.
			DataSerializer.ParseResult result = new DataSerializer.ParseResult();
			// Null when the root element has no child elements, because an element only becomes a
			// group once a child starts inside it.
			result.data = handler.result;
			return result;
		}
		catch (ParserConfigurationException e) {
			throw new IOException("Error creating XML parser", e);
		}
		catch (SAXException e) {
			throw new IOException("Error parsing XML", e);
		}
	}

	/**
	 * Turn off a parser feature, ignoring parsers that do not support it.
	 */
	private static void disableFeature(SAXParserFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		}
		catch (ParserConfigurationException | SAXException e) {
			// feature not supported by this parser
		}
	}

	public void processGroup(DataGroupNode node) throws IOException {
		String name = node.getName();
		// Only the outermost element takes the configured root name.
		if (level == 0 && root != null) {
			name = root;
		}

		if (indent != null) {
			for (int i = 0; i < level; i++) {
				output.append(indent);
			}
		}

		output.append('<').append(name);
		output.append('>').append('\n');

		level++;

		for (int i = 0; i < node.childNodes(); i++) {
			DataNode n = node.getChildNode(i);
			n.process(trav);
			if (valueNode != null) {
				processItem(valueNode);
			}
			else {
				processGroup(groupNode);
			}
		}
		level--;
		if (indent != null) {
			for (int i = 0; i < level; i++) {
				output.append(indent);
			}
		}
		output.append('<').append('/').append(name);
		output.append('>').append('\n');
	}

	public void processItem(DataValueNode item) throws IOException {
		if (indent != null) {
			for (int i = 0; i < level; i++) {				
				output.append(indent);
			}
		}

		output.append('<').append(item.getName()).append('>');

		// A null value gives an empty element, which the handler does not turn back into a node.
		if (item.getValue() != null) {
			outputText(item.getValue().toString());
		}
		output.append('<').append('/').append(item.getName()).append('>');
		output.append('\n');
	}

	/**
	 * Outputs element text with XML markup characters escaped.
	 */
	private void outputText(String str) throws IOException {
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '&') {
				output.append("&amp;");
			}
			else if (ch == '<') {
				output.append("&lt;");
			}
			else if (ch == '>') {
				output.append("&gt;");
			}
			else {
				output.append(ch);
			}
		}
	}

	/**
	 * Parser handler to build DataGroupNode tree.
	 */
	class ParserHandler extends DefaultHandler {
		public DataGroupNode result = null;
		private MetaGroupNode metaData;
		private Stack<DataGroupNode> stack = new Stack<DataGroupNode>();
		private StringBuilder builder = new StringBuilder();
		// name of the element last started; becomes a group if another element starts inside it
		private String currentElement = null;

		public ParserHandler(MetaGroupNode meta){
			metaData = meta;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// The previous element now holds a child, so it becomes a group; the first such group
			// becomes the result.
			if (currentElement != null) {
				DataGroupNode group = new DataGroupNode(currentElement);
				if (stack.size() == 0) {
					result = group;
				}
				else {
					stack.peek().addNodeRaw(group);
				}
				stack.push(group);
			}

			currentElement = qName;
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Whitespace between elements is trimmed away, so only elements with text yield
			// values.
			String content = builder.toString().trim();

			if (content.length() > 0) {
				DataValueNode n = createValueNode(currentElement, content, null);
				// A text value with no open group, as in a root holding only text, is dropped.
				if (!stack.isEmpty()) {
					stack.peek().addNodeRaw(n);
				}
			}
			else if (!stack.isEmpty() && stack.peek().getName().equals(qName)) {
				stack.pop(); // end of the current group element
			}

			// Cleared at every end so the next element's text starts empty.
			builder.setLength(0);
			currentElement = null;
		}

		@Override
		public void characters(char ch[], int start, int length) {
			this.builder.append(ch, start, length);
			return;
		}

		/**
		 * Create node by converting raw string to proper data
		 * type, unless tag has META.
		 * 
		 * Out of the box, trailing zeroes after a decimal point are removed
		 * and you might get an integer instead of float if you should not.
		 */
		private DataValueNode createValueNode(String name, String value, MetaItemNode meta) {
			Object val = null;

			if (value == null) {
				val = null;
			}
			else if (meta != null && meta.getDataType() != null) {
				val = meta.getDataType().parseString(value);
			}
			else {
				if (value.equals("")) {
					val = value;
				}
				else if (value.equalsIgnoreCase("true")) {
					val = Boolean.TRUE;
				}
				else if (value.equalsIgnoreCase("false")) {
					val = Boolean.FALSE;
				}
				else {
					// For example, 12 gives a Long and 1.50 gives the Double 1.5. Both 1.2.3 and
					// -5 stay strings, since the point repeats or '-' is no digit.
					int points = 0;
					boolean hasOther = false;
					for (int i = 0; i < value.length(); i++) {
						if (value.charAt(i) == '.') {
							points++;							
						}
						else {
							if (!Character.isDigit(value.charAt(i))) {
								hasOther = true;
							}
						}						
					}						

					try {
						if (hasOther || points > 1) {
							val = value;
						}
						else if (points == 1) {
							val = Double.parseDouble(value);
						}
						else {
							val = Long.parseLong(value);
						}

					}
					catch (NumberFormatException e) { // unlikely to get here since logic will fail before
						// Reached for "." alone, or for digits beyond the long range such as
						// 99999999999999999999; both stay strings.
						val = value;
					}
				}
			}

			if (meta == null) {
				return new DataValueNode(name, val);				
			}
			else {
				return new DataValueNode(meta, val);
			}
		}
	}
}
