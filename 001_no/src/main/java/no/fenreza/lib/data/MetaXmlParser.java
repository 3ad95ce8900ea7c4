package no.fenreza.lib.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser to build a MetaGroupNode tree from an XML definition. There is no DTD or Schema for
 * defining the XML data, so here follows a description. "[x]" means optional attribute.
 * <br>
 * <code>group</code> tag: <code>&lt;group name="xxx" [cardinality="card"] [allowUnknown="boolean"] 
 * [readOnly="boolean"]&gt;</code> contains the following attributes:
 * <br><code>[name] = "name"</code>: Actual group data may be named differently, but this is the field name
 * in the file or stream. If absent, an empty name is used.
 * <br><code>[cardinality] = "card"</code>: cardinality may be one of 0-1, 1, 0-n or 1-n. If not present, "1" is 
 * assumed.
 * <br><code>[allowUnknown] = "boolean"</code>: if true (the default when absent), a single child element whose name 
 * is not among the defined elements is allowed. It needs not to have the name from allowUnknown, but 
 * it will only be allowed once.
 * <br><code>[readOnly] = "boolean"</code>: if present and set to "true", data from this node will be exported to 
 * file or stream, but not modified. Data defined internally in files may be overwritten, though.
 * <br>
 * <br><code>item</code> tag: <code>&lt;item name="xxx" [type="dtype"] [cardinality="card"] [defaultValue="xxx"] 
 * [unit="u"] [validator="yyy"] [readOnly="boolean"]&gt;</code> contains the following attributes:
 * <br><code>[name] = "name"</code>: Actual item data may be named differently, but this is the field name
 * in the file or stream.
 * <br><code>[type] = "dtype"</code>: One of "boolean", "integer", "long", "float", "double" or "string". If absent,
 * no type is set.
 * <br><code>[cardinality] = "card"</code>: cardinality may be one of 0-1, 1, 0-n or 1-n. If not present, "0-1" is 
 * assumed.
 * <br><code>[defaultValue] = "xxx"</code>: If present, the constant is converted to a value of the specified type. If
 * type="string", it is impossible for the attribute to include valid (double-)quote marks.
 * <br><code>[unit] = "u"</code>: If present, its value is parsed as an integer unit code.
 * <br><code>[validator] = "yyy"</code>: If present, a fully qualified class name of a DataValidator for this item is 
 * specified.
 * <br><code>[readOnly] = "boolean"</code>: If true, the data item will not be modified.
 * <br>
 * <br><code>number</code> tag: Accepts all attributes from item, plus:
 * <br><code>[minValue] = "value"</code>: Minimum value for range (inclusive).
 * <br><code>[maxValue] = "value"</code>: Maximum value for range (inclusive).
 * <br>
 * <br><code>group</code> and item tags may be nested. This is nice to visualize MetaDataNode structure, but actual
 * DataNode structure depends on input data!
 * <br>
 * The root element MUST be a <code>&lt;group&gt;</code> tag. Element names other than <code>&lt;group&gt;</code>,
 * <code>&lt;item&gt;</code> or <code>&lt;number&gt;</code> are ignored.
 */
public class MetaXmlParser {
	
	public MetaGroupNode parse(InputStream is) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            // Must run before newSAXParser, because the features apply only to parsers created
            // afterwards.
            disableExternalEntities(factory);
            SAXParser parser = factory.newSAXParser();
            ParserHandler handler = new ParserHandler();
            parser.parse(is, handler);
            // This is null if the document had no group element.
            return handler.result;
        }
        catch (ParserConfigurationException ex) {
            throw new IOException("Error creating XML parser", ex);
        }
    }
	
	public MetaGroupNode parse(File file) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            disableExternalEntities(factory);
            SAXParser parser = factory.newSAXParser();
            ParserHandler handler = new ParserHandler();
            parser.parse(file, handler);
            return handler.result;
        }
        catch (ParserConfigurationException ex) {
            throw new IOException("Error creating XML parser", ex);
        }
	}

	/**
	 * Keep the parser from resolving external entities, where the parser supports it.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) throws ParserConfigurationException {
		// If the parser doesn't recognise or support either feature, it is left as it is and
		// parsing still goes ahead.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXNotRecognizedException | SAXNotSupportedException ex) {
			// parser doesn't support these features
		}
	}
    
    class ParserHandler extends DefaultHandler {

        public MetaGroupNode result; // realized in endElement
        /**
         * Holds the enclosing groups of the current one. The root group is never pushed, so an
         * empty stack at a group end means the root has closed.
         */
        private Stack<MetaGroupNode> stack = new Stack<MetaGroupNode>();
        private Locator locator;
        private MetaGroupNode parent = null;
        private MetaGroupNode group;
        private MetaItemNode item;
        private MetaNumberNode number;
        private String name;
        private String text;
        private double num;
        
        public ParserHandler() {}
        
        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        /**
         * NOTES: There is NO SchemaLocation defined in the document, so this parser is far too
         * flexible.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXParseException {
            if(qName.equals("group")) {
                name = attributes.getValue("name");
                if(name == null) name = "";
                text = attributes.getValue("cardinality");
                // Groups default to exactly one, while items default to zero-or-one.
                int cardinality = MetaGroupNode.CARD_ONE;
                if(text != null) {
                    if(text.equals("0-1")) cardinality = MetaGroupNode.CARD_ZERO_OR_ONE;
                    else if(text.equals("1")) cardinality = MetaGroupNode.CARD_ONE;
                    else if(text.equals("0-n")) cardinality = MetaGroupNode.CARD_ZERO_OR_MORE;
                    else if(text.equals("1-n")) cardinality = MetaGroupNode.CARD_ONE_OR_MORE;
                    else throw new SAXParseException("Illegal value for cardinality: " + text, locator);
                }
                text = attributes.getValue("readOnly");
                boolean readOnly = false;
                // Boolean.parseBoolean gives true only for "true" in any letter case. Any other
                // text, such as "yes", means false.
                if(text != null) readOnly = Boolean.parseBoolean(text);
                text = attributes.getValue("allowUnknown");
                // Absent means true, unlike readOnly, which is false when absent.
                boolean allowUnknown = true;
                if(text != null) allowUnknown = Boolean.parseBoolean(text);
                group = new MetaGroupNode(name, cardinality, readOnly, allowUnknown);
                // Only a nested group is attached to its parent and saves that parent. The root
                // has no parent to save.
                if(parent != null) {
	                parent.putNode(group);
	                stack.push(parent);
                }
                parent = group;
            }
            else if(qName.equals("item") || qName.equals("number")) {
                if(parent == null) {
                    throw new SAXParseException("item must be contained in group", locator);
                }
                // Unlike group, a missing name stays null here.
                name = attributes.getValue("name");
                text = attributes.getValue("type");
                MetaItemNode.DataType type = null;
                if(text != null) {
                	if(text.equalsIgnoreCase("boolean")) type = MetaItemNode.DataType.BOOLEAN;
                	else if(text.equalsIgnoreCase("integer")) type = MetaItemNode.DataType.INTEGER;
                	else if(text.equalsIgnoreCase("long")) type = MetaItemNode.DataType.LONG;
                	else if(text.equalsIgnoreCase("float")) type = MetaItemNode.DataType.FLOAT;
                	else if(text.equalsIgnoreCase("double")) type = MetaItemNode.DataType.DOUBLE;
                	else if(text.equalsIgnoreCase("string")) type = MetaItemNode.DataType.STRING;
                	else throw new SAXParseException("Illegal value for type: " + text, locator);
                }
                text = attributes.getValue("defaultValue");
                Object defaultVal = null;
                if(text != null) {
                	// The default text can only be converted once the type is known, so
                	// defaultValue without type is rejected.
                	if(type == null) throw new SAXParseException("type must be defined for defaultValue", locator);
                	// If the text doesn't fit the type, parseString returns null, so
                	// defaultValue="abc" with type="integer" quietly means no default.
                	defaultVal = type.parseString(text);
                }
                text = attributes.getValue("cardinality");
                int cardinality = MetaNode.CARD_ZERO_OR_ONE;
                if(text != null) {
                    if(text.equals("0-1")) cardinality = MetaGroupNode.CARD_ZERO_OR_ONE;
                    else if(text.equals("1")) cardinality = MetaGroupNode.CARD_ONE;
                    else if(text.equals("0-n")) cardinality = MetaGroupNode.CARD_ZERO_OR_MORE;
                    else if(text.equals("1-n")) cardinality = MetaGroupNode.CARD_ONE_OR_MORE;
                    else throw new SAXParseException("Illegal value for cardinality: " + text, locator);
                }
                text = attributes.getValue("unit");
                int unit = 0;
                if(text != null) {
                	try {
                		unit = Integer.parseInt(text);
                	}
                	catch(NumberFormatException ex) {
                		throw new SAXParseException("unit must be integer number", locator, ex);
                	}
                }
                text = attributes.getValue("readOnly");
                boolean readOnly = false;
                if(text != null) {
                	readOnly = Boolean.parseBoolean(text);
                }
                if(qName.equals("item")) {
	                item = new MetaItemNode(name, type, defaultVal, cardinality, unit, readOnly);
                }
                else {
                	// Checked here so that the XML position is reported, instead of the
                	// constructor's IllegalArgumentException.
                	if(type != null && type.isNumber == false) {
                		throw new SAXParseException("number element can't have non-numeric type", locator);
                	}
                	// Limits stay NaN, meaning no limit, unless minValue or maxValue is given.
                	number = new MetaNumberNode(name, type, defaultVal, cardinality, unit, readOnly);
                	text = attributes.getValue("minValue");
                	if(text != null) {
                		try {
                			num = Double.parseDouble(text);
                			number.setMinValue(num);
                		}
                		catch(NumberFormatException ex) {
                			throw new SAXParseException("minValue must be a number", locator, ex);
                		}
                	}
                	text = attributes.getValue("maxValue");
                	if(text != null) {
                		try {
                			num = Double.parseDouble(text);
                			number.setMaxValue(num);
                		}
                		catch(NumberFormatException ex) {
                			throw new SAXParseException("maxValue must be a number", locator, ex);
                		}
                	}
                	item = number;
                }
                text = attributes.getValue("validator");
                if(text != null) {
                    try {
                        Class<?> cl = Class.forName(text);
                        // The class needs an accessible no-argument constructor.
                        Object val = cl.newInstance(); 
                        if(val instanceof MetaItemNode.DataValidator) item.setValidator((MetaItemNode.DataValidator) val);
                        else throw new SAXParseException("validator class isn't DataValidator", locator);
                    }
                    catch(Exception e) {
                        // Every failure ends up here, including the wrong-class error thrown just
                        // above, so all of them are reported with this message.
                        throw new SAXParseException("Error constructing DataValidator object", locator);
                    }
                }
                parent.putNode(item);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
        	
        	// The first closing tag of any kind sets a provisional result. It is replaced when the
        	// root group closes.
        	if(result == null) result = group;
        	
        	if(qName.equals("group")) {
        		if(stack.isEmpty()) {
        			// The root has closed. parent is cleared, so any item that followed would be
        			// rejected as not contained in a group.
        			result = parent;
        			parent = null;
        		}
        		else parent = stack.pop();
        	}
        }
    }
}
