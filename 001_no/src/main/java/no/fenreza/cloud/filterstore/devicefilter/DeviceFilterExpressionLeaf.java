package no.fenreza.cloud.filterstore.devicefilter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.fenreza.expressionfilter.ExpressionLeaf;
import no.fenreza.expressionfilter.ExpressionLeafFactory;
import no.fenreza.findit.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specific implementation of a generic expression filter for checking device rule conditions. This
 * is the part that actually binds the (generic) expression filter library to the legacy device rule filter part.
 * It contains a specific implementation of getValue(...) that parses the expression into a value.
 */
public class DeviceFilterExpressionLeaf extends ExpressionLeaf implements ExpressionLeafFactory{


	private static final Logger LOG = LoggerFactory.getLogger(DeviceFilterExpressionLeaf.class);	

	/**
	 * The pattern has no zone designator, so formatting and parsing use the JVM default time zone,
	 * e.g. 2017-08-10T11:01:20.212.
	 */
	private static final DateFormat fenrezaEventJsonDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS" );


	public DeviceFilterExpressionLeaf(String expression) {
		super(expression);

	}

	/**
	 * Extract value from po (the supplied from object).
	 */
	@Override
	protected Object getValue(Object fromObj, String path) {

		// The expression library passes the object untyped; anything other than a
		// PotentialObservation fails here with a ClassCastException.
		PotentialObservation from = (PotentialObservation) fromObj;

		LOG.debug("GetValue " + path);

		// The "properties." prefix is matched case-sensitively. The name after it is trimmed and
		// compared ignoring case, and the first matching pair wins, e.g. "properties.gps.event"
		// matches the key "gps.event".
		if(path.startsWith("properties."))
		{
			for (Pair<String,String> kv : from.getObservedValues()) {
				if(path.replace("properties.","").trim().equalsIgnoreCase(kv.getFirst()))
				{
					return kv.getSecond();
				}
			}
		}
		else if(path.equalsIgnoreCase("event"))
		{
			for (Pair<String,String> kv : from.getObservedValues()) {
				if("event".equalsIgnoreCase(kv.getFirst().trim()))
				{
					return kv.getSecond();
				}
			}

		}
		else if(path.equalsIgnoreCase("timestamp"))
		{
			// Returned as formatted text, so date comparisons depend on parseDate reading the same
			// pattern back.
			synchronized (fenrezaEventJsonDateFormat) { return fenrezaEventJsonDateFormat.format(from.getObservation().getTimeStamp()); }
		}	
		else if(path.equalsIgnoreCase("receptionTimestamp"))
		{
			synchronized (fenrezaEventJsonDateFormat) { return fenrezaEventJsonDateFormat.format(from.getObservation().getReceptionTimeStamp()); }
		}
		else if(path.equalsIgnoreCase("locationTimestamp"))
		{
			synchronized (fenrezaEventJsonDateFormat) { return fenrezaEventJsonDateFormat.format(from.getObservation().getLocationTimeStamp()); }
		}

		else if(path.equalsIgnoreCase("events"))
		{
			return from.getObservation().getEvent();
		}
		else if(path.equalsIgnoreCase("lat") || path.equalsIgnoreCase("latitude"))
		{
			return from.getObservation().getLatitude();
		}
		else if(path.equalsIgnoreCase("lon") || path.equalsIgnoreCase("lng") || path.equalsIgnoreCase("longitude"))
		{
			return from.getObservation().getLongitude();
		}
		else if(path.equalsIgnoreCase("accuracy"))
		{
			return from.getObservation().getAccuracy();
		}		
		else if(path.equalsIgnoreCase("address"))
		{
			return from.getObservation().getAddress();
		}		
		else if(path.equalsIgnoreCase("textual"))
		{
			return from.getObservation().getTextual();
		}
		else if(path.equalsIgnoreCase("valid"))
		{
			return from.getObservation().getValid();
		}
		else if(path.equalsIgnoreCase("originalMessage"))
		{
			return from.getObservation().getOriginalMessage();
		}
		else
		{
			// Unknown paths yield null, and so do property or event names with no matching pair.
			return null;
		}
		return null;
	}

	/**
	 * Parses an expression (use specific method) using specified format. If you have some other
	 * formatted dates in the custom api for some reason this is how you get this. This one parses the default
	 * FenrezaEvent format used internally, e.g. 2017-08-10T11:01:20.212 
	 */
	@Override
	protected Date parseDate(String dateAsString) throws ParseException {
		synchronized (fenrezaEventJsonDateFormat) { return fenrezaEventJsonDateFormat.parse(dateAsString); }
	}

	/**
	 * Factory method for getting a new (isolated) leaf object.
	 */
	@Override
	public ExpressionLeaf createNewLeaf(String expression) {
		return new DeviceFilterExpressionLeaf(expression);
	}
}
