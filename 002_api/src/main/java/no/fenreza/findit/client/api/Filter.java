package no.fenreza.findit.client.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Use to add one or several of a filters to a GetTransaction. 
 * A filter simply contains a <i>property name</i>, and <i>operator</i> and 
 * a <i>value</i>. The <i>operator</i> can be one of the following:
 *
 * <ul>
 * <li>EQUALS - the property value exactly equals the filter value</li>
 * <li>CONTAINS - the filter value is contained within the property value
 * <li>LESS - the property value is less than the filter value
 * <li>GREATER - the property value is greater than the filter value
 * <li>NULL - the property value is null or not
 * </ul>
 * 
 * @see GetTransaction
 * @see Operator
 * 
 */
public class Filter {
	
	public enum Operator {
		EQUALS("equals"),
		CONTAINS("contains"),
		LESS("less"),
		GREATER("greater"),
		NULL("null");
		
		/**
		 * The operator token written into the query string.
		 */
		String urlStr;
		
		Operator(String str) {
			urlStr = str;
		}
	};
	
    
	private final String property;
	private final Operator op;
	private final String value;
	
	/**
	 * Constructs a filter with a property name, operator and value.
	 * Valid operators are:
	 * <ul>
	 * <li>{@link Operator#EQUALS}</li>
	 * <li>{@link Operator#CONTAINS}</li>
	 * <li>{@link Operator#LESS}</li>
	 * <li>{@link Operator#GREATER}</li>
	 * </ul>
	 * @param property 	The object property name (e.g. "name")
	 * @param op		The filter operator
	 * @param value		The values to compare property with
	 */
	public Filter(String property, Operator op, String value) {
		this.property = property;
		this.op = op;
		this.value = value;
	}
	
	/**
	 * Constructs a NULL filter like "name:null=true" or "parent:null=false".
	 * The first constructs tests if a property value is null (true) or not
	 * (false). 
	 * 
	 * @param propertyName		The property name to filter on
	 * @param isNull			Set to true for "=null=true" and false for
	 * 							"=null=false"
	 */
	public Filter(String propertyName, boolean isNull) {
		property = propertyName;
		op = Operator.NULL;
		// The NULL operator's value is always the text "true" or "false".
		value = isNull?"true":"false";
	}
	
	/** Appends the filter string to the supplied StringBuilder
	 * of a URL string
	 * @param url	The StringBuilder containing the URL
	 */
	public void buildURL(StringBuilder url) {
		// Writes e.g. "name:equals=Bob" or "parent:null=false". The property is appended as
		// given; the value is URL encoded.
		url.append(property).append(':');
		url.append(op.urlStr).append('=');
		url.append(encode(value));
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
