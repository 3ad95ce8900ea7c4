/*
 * Resolves a coordinate to a readable address string and an address text to candidate coordinates.
 * A reverse lookup tries a preset address, then the customer's zones from the database, then the
 * Fenreza resolver, then Google, then OSM Nominatim, as the customer's lookup setting allows, and
 * writes the result onto the given position. Each provider first checks its own JCS cache, keyed
 * by rounded coordinates, and makes an HTTP GET only on a miss. The same zone pass also stores on
 * the position the zones it lies inside. One shared instance is built by createInstance, which
 * also wires the database service, and Prometheus counters split provider requests from cache
 * hits.
 */
package no.fenreza.findit.services;

import io.prometheus.client.Counter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerAddressLookupSetting;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.Location;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.PositionImpl;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClients;
import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.behavior.IElementAttributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service provides address lookup for a given location.
 * In order to provide this, several address providers are supported
 * 
 */
public class AddressLookupServiceImpl implements AddressLookupService {

	private static final String LATLON_INDEX_FORMAT = "##.####";

	/**
	 * JCS region names: the constructor opens regions under these names, and
	 * lookupAddressFromCache maps a name back to one of the three cache fields, so any other name
	 * is always a miss.
	 */
	private static final String FENREZA_ADDRESS_CACHE = "fenrezaAddressCache";
	private static final String GOOGLE_ADDRESS_CACHE = "googleAddressCache";
	private static final String OSM_ADDRESS_CACHE = "OSMAddressCache";

	/**
	 * Reverse geocoding base; it already holds a query string, so the coordinate parameter is
	 * appended with '&'.
	 */
	private static final String GOOGLE_LOOKUP_URL = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false";
	/**
	 * Appended to the configured Nominatim reverse base URL, ahead of the lat and lon parameters.
	 */
	private static final String OSM_REVERSE_LOOKUP_URL_SUFFIX = "&format=json&zoom=18&addressdetails=1";
	private static final String OSM_FORWARD_LOOKUP_URL_SUFFIX = "&format=json&addressdetails=1";
	
	/**
	 * Forward geocoding base; the encoded address is appended with '&'.
	 */
	private static final String GOOGLE_GEOCODE_LOOKUP_URL = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false";
	
	private static final Logger LOG = LoggerFactory.getLogger(AddressLookupServiceImpl.class);

	/**
	 * Set only through createInstance; lookups by customer id and zone calculation call it, so the
	 * instance must come from createInstance.
	 */
	private DatabaseService databaseService = null;
	
	/**
	 * Each stays null when caching is disabled or setup fails, and every reader and writer checks
	 * for null before use.
	 */
	private JCS osmAddressCache = null;
	private JCS fenrezaAddressCache = null;
	private JCS googleAddressCache = null;

	/**
	 * Read and written only under the class monitor by getInstance and createInstance.
	 */
	private static AddressLookupServiceImpl instance;

	/**
	 * Label values for the two counters below, one per provider.
	 */
	private static String FENREZA = "fenreza";
	private static String GOOGLE = "google";
	private static String OSM = "osm";

	/**
	 * Incremented on each cache miss before the HTTP call, so requests that later fail are counted
	 * as well.
	 */
	private static final Counter addressExternalRequests = Counter.build()
			.name("tellucloud_address_external_requests_total").labelNames("provider").help("Requests to external address service").register();
	/**
	 * Incremented only when a provider's cache supplies the address.
	 */
	private static final Counter addressCacheRequests = Counter.build()
			.name("tellucloud_address_cache_hits_total").labelNames("provider").help("Address cache hits").register();

	@Override
	public String lookupAddress(String lat, String lon, Long customerId) throws ServiceException {
		// Zones are used; the overload this calls also turns the cache on.
		return lookupAddress(lat, lon, customerId, true);
	}
	
	@Override
	public String lookupAddress(String lat, String lon, Long customerId, boolean useZones) throws ServiceException {
		
		// Both strings must parse as doubles: parseDouble throws NumberFormatException on bad text
		// and NullPointerException on null.
		PositionImpl position = new PositionImpl(Double.parseDouble(lat), Double.parseDouble(lon));
		
		// A null result means no source found an address, or the position was rejected as invalid.
		if (lookupAddress(position, customerId, useZones, true)) {
			return position.getAddress();
		} else {
			return null;
		}
	}

	@Override
	public boolean lookupAddress(Position position, Long customerId, boolean useZones) throws ServiceException {
		return lookupAddress(position, customerId, useZones, true);
	}
	
	@Override
	public boolean lookupAddress(Position position, Customer customer, boolean useZones) throws ServiceException {
		return lookupAddress(position, customer, useZones, true);
	}

	@Override
	public boolean lookupAddress(Position position, Long customerId) throws ServiceException {
		return lookupAddress(position, customerId, true, true);
	}
	
	@Override
	public boolean lookupAddress(Position position, Customer customer) throws ServiceException {
		return lookupAddress(position, customer, true, true);
	}
	
	@Override
	public boolean lookupAddress(Position position, Long customerId, boolean useZones, boolean useCache) throws ServiceException {		
		// The customer loaded here carries the lookup settings and zone flags the later steps
		// read, and those steps dereference it, so the id must resolve to a customer.
		Customer customer = databaseService.getCustomerWithAddressLookupData(customerId);
		if (LOG.isDebugEnabled()) LOG.debug("Address lookup customerid: " + customerId);
		if (LOG.isDebugEnabled()) LOG.debug("Address lookup customer: " + customer);
		
		return lookupAddress(position, customer, useZones, useCache);
	}
	
	@Override
	public boolean lookupAddress(Position position, Customer customer, boolean useZones, boolean useCache) throws ServiceException {
		// Zones are always computed from the database here; no precomputed list is passed.
		return lookupAddress(position, customer, useZones, useCache, true, null);
	}
	
	/**
	 * Tries sources in a fixed order and stops at the first hit: an address already on the
	 * position, then zones, then Fenreza unless lookup is DISABLED, then Google, then OSM. The
	 * customer must not be null. Each hit records its source in the "addressSource" transient
	 * property, except a preset address, which records none.
	 */
	@Override
	public boolean lookupAddress(Position position, Customer customer, boolean useZones, boolean useCache, boolean doZoneLookup, List<Location> preLookedUpZones) throws ServiceException {
		
		// An invalid position is rejected before any zone calculation, so the inside-zone data
		// already on it is left unchanged.
		if (!position.getValid()) {
			return false;
		}
		boolean addressFound = false;
		
		// A non-blank preset address counts as found and skips every provider, but the zone
		// calculation below still runs.
		if (position.getAddress() != null && !position.getAddress().trim().equals("")) {
			addressFound = true;
		}
		
		List<Location> insideZones = preLookedUpZones;
		// Zones are computed even when the address is already known, because appendListOfZones
		// also records on the position the zones it lies inside. With doZoneLookup false the
		// caller's list is used as given, and a null list skips the zone step.
		if (doZoneLookup) {
			insideZones = appendListOfZones(position, customer);
		}

		// Check zones first

		if (!addressFound) {
			if (insideZones == null && doZoneLookup) {
				insideZones = appendListOfZones(position, customer);
			}
		
			// useZones only decides whether a zone's address may be used; zone membership has
			// already been worked out above.
			if (!addressFound && useZones && insideZones != null) {
				addressFound = lookupAddressFromLocations(position, customer,
					insideZones);
				if (addressFound) {
					Map<String, String> trp = position.getTransientProperties();
					trp.put("addressSource", "zone");
					position.setTransientProperties(trp);
				}
			}
		}

		// Then Fenreza address service
		CustomerAddressLookupSetting addressLookup = customer.getAddressLookup();
		if (!addressFound
				&& addressLookup != CustomerAddressLookupSetting.DISABLED) {
			// Fenreza failures are logged and swallowed so the Google and OSM fallbacks still run.
			// Google and OSM errors propagate to the caller.
			try {
				addressFound = lookupAddressFromFenrezaProvider(position, useCache);
			} catch (Exception e){
				LOG.error("Error while fetching address from fenreza provider", e);
			}
			if (addressFound) {
				Map<String, String> trp = position.getTransientProperties();
				trp.put("addressSource", "fenreza");
				position.setTransientProperties(trp);
			}
		}
		
		
		// Then Google address service
		if (!addressFound && addressLookup == CustomerAddressLookupSetting.GOOGLE) {
			// Google needs the customer to have Google enabled and a Google map setting; without
			// them this step is skipped and OSM below is tried instead.
			if (customer.getGoogleEnabled()
					&& customer.getMapSetting() != null
					&& customer.getMapSetting().isGoogle()) {
				addressFound = lookupAddressFromGoogleProvider(position, useCache);
				if (addressFound) {
					Map<String, String> trp = position.getTransientProperties();
					trp.put("addressSource", "google");
					position.setTransientProperties(trp);
				}
			}
		}
		
		// If google or OSM is selected and lookup is not successful, try OSM
		if (!addressFound && (
					addressLookup == CustomerAddressLookupSetting.GOOGLE || 
					addressLookup == CustomerAddressLookupSetting.OSM)) {
			// So a GOOGLE customer may go through Fenreza, Google and OSM, and an OSM customer
			// through Fenreza and OSM; a DISABLED customer gets no external provider at all.
			addressFound = lookupAddressFromOSMProvider(position, useCache);
			if (addressFound) {
				Map<String, String> trp = position.getTransientProperties();
				trp.put("addressSource", "osm");
				position.setTransientProperties(trp);
			}
		}
		
		return addressFound;
	}

	private boolean lookupAddressFromCache(Position position, String cacheName) throws ServiceException {
		
		// The global switch is read on every call, so turning it off bypasses entries that are
		// already cached.
		if (!Environment.getAddressCacheEnabled()) {
			return false;
		}
		
		JCS addressCache = null;
		if (cacheName.equals(OSM_ADDRESS_CACHE)) {
			addressCache = this.osmAddressCache;
		} else if (cacheName.equals(GOOGLE_ADDRESS_CACHE)) {
			addressCache = this.googleAddressCache;
		} else if (cacheName.equals(FENREZA_ADDRESS_CACHE)) {
			addressCache = this.fenrezaAddressCache;
		}
		
		// Null both for an unknown name and for a region that failed to open in the constructor;
		// either case is a miss.
		if (addressCache == null) {
			return false;
		}
	
		// The key is the rounded coordinate string, so a nearby position can hit; JCS returns null
		// on a miss, and a hit overwrites the position's address.
		String address = (String) addressCache.get(createIndex(position.getLatitude(), position.getLongitude()));
		if (address != null) {
			position.setAddress(address);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cache key built from both coordinates rounded to at most four decimals and joined with a
	 * ';', so positions within about 11 m share one cached address. Example: 59.94812,
	 * 10.768393 gives "59.9481" + ";" + "10.7684" = "59.9481;10.7684". Trailing zeros are dropped and the
	 * default locale decides the decimal sign.
	 */
	private String createIndex(double lat, double lon) {
		// A new formatter on each call, since DecimalFormat is not thread-safe and lookups may run
		// at the same time.
		DecimalFormat df = new DecimalFormat(LATLON_INDEX_FORMAT);
		
		String latStr = df.format(lat);
		String lonStr = df.format(lon);

		return latStr + ";" + lonStr;
	}

	@Override
	public List<Location> appendListOfZones(Position position,
			Customer customer, List<Location> zones) throws ServiceException {

		// insideZonesDomain is returned to the caller and insideZonesAccurate is written onto the
		// position; the two differ only when the customer's zone-only-center flag is false.
		final List<Location> insideZonesDomain = new LinkedList<Location>();
		final List<Location> insideZonesAccurate = new LinkedList<Location>();
		// A copy holding only coordinates and floor, so atLocation tests the bare point and not
		// the other data the original position carries.
		final Position positionWithoutAccuracy = new PositionImpl(
				position.getLatitude().doubleValue(), position.getLongitude()
						.doubleValue());
		positionWithoutAccuracy.setFloor(position.getFloor());

		for (Location location : zones) {
			if (LOG.isDebugEnabled()) LOG.debug("Zone " + location.getName());
			if (location.atLocation(positionWithoutAccuracy)) {
				insideZonesDomain.add(location);
				// With the flag on, every zone that contains the bare point goes into both lists.
				if (customer.getZoneOnlyCenterInside()) {
					insideZonesAccurate.add(location);
				}
			}
			// With the flag off, the accurate list tests the original position instead, so a zone
			// can end up in one list and not in the other.
			if (!customer.getZoneOnlyCenterInside()
					&& location.atLocation(position)) {
				insideZonesAccurate.add(location);
			}
		}

		// Keyed by zone id; a zone listed twice keeps only its last entry.
		final Map<Long, Map<String, Object>> insideZones = new HashMap<Long, Map<String, Object>>();

		for (Location l : insideZonesAccurate) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("id", l.getId());
			m.put("name", l.getName());
			// The area is floored and then written as a double string, so 1234.7 becomes "1234.0".
			m.put("size", String.valueOf(Math.floor(l.calculateArea())));
			m.put("circumference",
					String.valueOf(l
							.calculateCircumference()));
			// The customer key is added only for zones that carry a customer id.
			if (l.getCustomerId() != null) {
				m.put("customer", l.getCustomerId());
			}
			insideZones.put(l.getId(), m);
		}

		// Replaces any inside-zone map already on the position.
		position.setInsideZonesFull(insideZones);
		if (LOG.isDebugEnabled()) LOG.debug("Inside zones calculation: Found "
				+ zones.size() + ", inside " + insideZonesAccurate.size());
		return insideZonesDomain;
	}
	
	@Override
	public List<Location> appendListOfZones(Position position,
			Customer customer) throws ServiceException {
		
		// Without an outdoor position no zones are read and the position's inside-zone map is not
		// replaced; the empty list returned is immutable.
		if (!position.hasOutdoorPosition()) {
			return Collections.emptyList();
		}
		
		// A null usePublicResources counts as false.
		List<Location> zones = databaseService.getLocations(customer, position, customer.getUsePublicResources() != null && customer.getUsePublicResources(), true);
		return appendListOfZones(position, customer, zones);
	}

	protected boolean lookupAddressFromLocations(Position position,
			Customer customer, List<Location> insideZones) throws ServiceException {

		// Coordinates and floor only, matching the membership test that built the domain list.
		Position copyPos = new PositionImpl(position.getLatitude()
				.doubleValue(), position.getLongitude().doubleValue());
		copyPos.setFloor(position.getFloor());

		// Picks the smallest-area zone that has an address and contains the point: zones of area
		// 500 and 200 that both contain it give the 200 one. A tie keeps the earlier zone, since
		// the comparison is strict.
		double leastArea = Double.MAX_VALUE;
		Location mostPreciseZone = null;
		for (Location location : insideZones) {
			// A zone with no address is passed over even when it is the smallest.
			if (location.getAddress() != null
					&& !location.getAddress().equals("")) {
				if (location.atLocation(copyPos)) {
					double area = location.calculateArea();
					if (area < leastArea) {
						leastArea = area;
						mostPreciseZone = location;
					}
				}
			}
		}

		if (mostPreciseZone != null) {
			position.setAddress(mostPreciseZone.getAddress());
			return true;
		} else {
			return false;
		}

	}

	//Nominatim
	List<Position> lookupCoordinateFromAddressOSM(Customer customer, String address) throws ServiceException {
		return lookupCoordinateFromAddressOSM(customer, address, Environment.getAddressLookupTimeout());
	}

	List<Position> lookupCoordinateFromAddressOSM(Customer customer, String address, int timeout) throws ServiceException {
		String url = "";
		try {
			// The address is URL-encoded as UTF-8; every Java platform supports UTF-8, so the
			// catch only satisfies the checked exception.
			url = Environment.getOSMForwardLookupURL() + OSM_FORWARD_LOOKUP_URL_SUFFIX + "&q=" + URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(e);
		}
		
		List<Position> foundCoordinates = new ArrayList<Position>();
		
		String resultStr = httpGet(url, timeout);
		// A failed or non-200 request yields an empty list rather than an error.
		if (resultStr == null) {
			return foundCoordinates;
		}
		
		// Nominatim search answers with a bare JSON array; each object becomes one candidate, and
		// any other entry is skipped.
		JSONArray results = JSONArray.fromObject(resultStr);
		for (Object res : results) {
			if (res instanceof JSONObject) {
				// Each candidate starts at 0,0 and invalid; a lat or lon key marks it valid when
				// the other coordinate is already non-zero, whatever order the keys come in, so a
				// result lying exactly on 0 stays invalid.
				Position resultCoordinate = DomainFactory.createPosition(0D, 0D, 1D, 0D, new Date());
				Map<String, String> transientProperties = resultCoordinate.getTransientProperties();
				resultCoordinate.setValid(false);
				JSONObject jsonRes = ((JSONObject)res);
				Iterator<?> keys = jsonRes.keys();
				while (keys.hasNext()) {
					String key = (String)keys.next();
					if (key.equalsIgnoreCase("lat")) {
						resultCoordinate.setLatitude(Double.parseDouble(jsonRes.getString(key)));
						if (resultCoordinate.getLongitude()!=0D) {
							resultCoordinate.setValid(true);
						}
					} else if (key.equalsIgnoreCase("lon")) {
						resultCoordinate.setLongitude(Double.parseDouble(jsonRes.getString(key)));
						if (resultCoordinate.getLatitude()!=0D) {
							resultCoordinate.setValid(true);
						}
					}  else if (key.equalsIgnoreCase("display_name")) {
						// display_name also marks the candidate valid once latitude is set,
						// whether or not longitude has been read yet.
						resultCoordinate.setTextual(jsonRes.getString(key));
						if (resultCoordinate.getLatitude()!=0D) {
							resultCoordinate.setValid(true);
						}
					}  else if (key.equalsIgnoreCase("address")) {
						resultCoordinate.setAddress(getAddressFromOSMJsonObject(jsonRes.getJSONObject(key)));
					} else if (key.equalsIgnoreCase("boundingbox")) {
						// The bounding box entries are taken in the order min latitude, max
						// latitude, min longitude, max longitude and kept as strings.
						JSONArray boundingBox = jsonRes.getJSONArray(key);
						transientProperties.put("minLatitude", boundingBox.getString(0));
						transientProperties.put("maxLatitude", boundingBox.getString(1));
						transientProperties.put("minLongitude", boundingBox.getString(2));
						transientProperties.put("maxLongitude", boundingBox.getString(3));
					} else {
						// Any other key is copied as its string form into the transient
						// properties.
						transientProperties.put(key, jsonRes.optString(key));
					}
				}
				resultCoordinate.setTransientProperties(transientProperties);
				foundCoordinates.add(resultCoordinate);
			}
		}
		
		return foundCoordinates;
	}
	
	//Google
	List<Position> lookupCoordinateFromAddressGoogle(Customer customer, String address) throws ServiceException {
		return lookupCoordinateFromAddressGoogle(customer, address, Environment.getAddressLookupTimeout());
	}

	List<Position> lookupCoordinateFromAddressGoogle(Customer customer, String address, int timeout) throws ServiceException {
		String url = "";
		try {
			url = GOOGLE_GEOCODE_LOOKUP_URL + "&address=" + URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(e);
		}
		
		List<Position> foundCoordinates = new ArrayList<Position>();
		
		String resultStr = httpGet(url, timeout);
		if (resultStr == null) {
			return foundCoordinates;
		}
		
		// Google wraps the candidates in a "results" array inside a top-level object, unlike the
		// bare array from Nominatim.
		JSONArray results = JSONObject.fromObject(resultStr).getJSONArray("results");
		
		
		for (Object res : results) {
			if (res instanceof JSONObject) {
				Position resultCoordinate = DomainFactory.createPosition(0D, 0D, 1D, 0D, new Date());
				Map<String, String> transientProperties = resultCoordinate.getTransientProperties();
				resultCoordinate.setValid(false);
				JSONObject jsonRes = ((JSONObject)res);
				Iterator<?> keys = jsonRes.keys();
				while (keys.hasNext()) {
					String key = (String)keys.next();
					// address_components are condensed into the short address string built by
					// getAddressFromGoogleJsonObject.
					if (key.equalsIgnoreCase("address_components")) {
						JSONArray addressComponents = (JSONArray)jsonRes.get(key);
						String addressStr = getAddressFromGoogleJsonObject(addressComponents);
						resultCoordinate.setAddress(addressStr);
					} else if (key.equalsIgnoreCase("geometry")) {
						//get location lat, lon and bounding box
						
						if (jsonRes.getJSONObject(key).containsKey("location")) {							
							JSONObject loc = jsonRes.getJSONObject(key).getJSONObject("location");
							resultCoordinate.setLatitude(Double.parseDouble(loc.getString("lat")));
							resultCoordinate.setLongitude(Double.parseDouble(loc.getString("lng")));
							// Valid only when both lat and lng are non-zero.
							if (resultCoordinate.getLongitude()!=0D && resultCoordinate.getLatitude()!=0D) {
								resultCoordinate.setValid(true);
							}	
						}
						
						// The viewport's southwest corner supplies the minimums and its northeast
						// corner the maximums.
						if (jsonRes.getJSONObject(key).containsKey("viewport")) {
							JSONObject viewport = jsonRes.getJSONObject(key).getJSONObject("viewport");
							transientProperties.put("minLatitude", viewport.getJSONObject("southwest").getString("lat"));
							transientProperties.put("maxLatitude", viewport.getJSONObject("northeast").getString("lat"));
							transientProperties.put("minLongitude", viewport.getJSONObject("southwest").getString("lng"));
							transientProperties.put("maxLongitude", viewport.getJSONObject("northeast").getString("lng"));
						}
					} else if (key.equalsIgnoreCase("formatted_address")) {
						resultCoordinate.setTextual(jsonRes.getString(key));
					} else {
						transientProperties.put(key, jsonRes.optString(key));
					}
				}
				resultCoordinate.setTransientProperties(transientProperties);
				foundCoordinates.add(resultCoordinate);
			}
		}
		
		return foundCoordinates;
	}

	
	@Override
	public List<Position> lookupCoordinateFromAddress(Customer customer, String address) throws ServiceException {
		return lookupCoordinateFromAddress(customer, address, Environment.getAddressLookupTimeout());
	}
	
	@Override
	public List<Position> lookupCoordinateFromAddress(Customer customer, String address, int timeout) throws ServiceException {
		// Forward lookup uses only the provider the setting names and never falls back to another;
		// Fenreza is not used here, and any other setting gives an empty list.
		CustomerAddressLookupSetting addressLookup = customer.getAddressLookup();
		if (addressLookup == CustomerAddressLookupSetting.GOOGLE) {
			return lookupCoordinateFromAddressGoogle(customer, address, timeout);
		} else if (addressLookup == CustomerAddressLookupSetting.OSM) {
			return lookupCoordinateFromAddressOSM(customer, address, timeout);
		}
		return new ArrayList<Position>();
	}
	
	boolean lookupAddressFromGoogleProvider(Position pos) throws ServiceException {
		return lookupAddressFromGoogleProvider(pos, true);
	}
	
	boolean lookupAddressFromGoogleProvider(Position position, boolean useCache) throws ServiceException {
		//http://maps.google.com/maps/api/geocode/json?latlng=59.94812,10.768393&sensor=false
		String url = GOOGLE_LOOKUP_URL + "&latlng=" + position.getLatitude() + "," + position.getLongitude();

		// With useCache false the cache is not read, but a successful answer is still written to
		// it below.
		if (useCache && lookupAddressFromCache(position, GOOGLE_ADDRESS_CACHE)) {
			addressCacheRequests.labels(GOOGLE).inc();
			return true;
		} else {
			addressExternalRequests.labels(GOOGLE).inc();
		}
		
		String resultStr = httpGet(url);
		if (resultStr == null) {
			return false;
		}
		
		JSONObject result = JSONObject.fromObject(resultStr);
		// Only a status of "OK" counts; any other status returns false and leaves both the
		// position and the cache unchanged.
		if (result.containsKey("status") && result.getString("status").equals("OK")) {
			JSONArray results = (JSONArray)result.get("results");

			StringBuilder addressStr = new StringBuilder();
			for (Iterator iterator = results.iterator(); iterator.hasNext();) {
				Object res = iterator.next();
				JSONObject jsonRes = ((JSONObject)res);
				JSONArray address = (JSONArray)jsonRes.get("address_components");
				
				// Only the first result is used; with an empty results array the builder stays
				// empty, so an empty address is set, cached and reported as found.
				addressStr = new StringBuilder(getAddressFromGoogleJsonObject(address));
				
				// TODO - Here we are only getting the first address. Review it with google or some nice discrete math algorithm
				break;
			}
			
			position.setAddress(addressStr.toString());
			
			// Update cache
			try {
				// Written even when useCache is false, so a forced lookup refreshes the shared
				// entry.
				if (Environment.getAddressCacheEnabled() && googleAddressCache != null) {
					googleAddressCache.put(createIndex(position.getLatitude(), position.getLongitude()), addressStr.toString());
				}
				return true;
					
			} catch (CacheException e) {
				throw new ServiceException(e);
			}
		} 
	
		return false;
			
	}
	
	private String getAddressFromGoogleJsonObject(JSONArray address) {
		StringBuilder addressStr = new StringBuilder();
		
		// Each variable keeps the long_name of the last component whose types include that type,
		// except country, which takes short_name.
		String street_number = null;
		String route = null;
		String administrative_area_level_2 = null; //East Sydney
		String administrative_area_level_1 = null; //State
		String country_code = null;     
	
		
		for (Iterator iterator2 = address.iterator(); iterator2.hasNext();) {
			JSONObject jsonOBj = (JSONObject)iterator2.next();

			if (((JSONArray)jsonOBj.get("types")).contains("route")) {
				route = jsonOBj.getString("long_name");
			}
			if (((JSONArray)jsonOBj.get("types")).contains("street_number")) {
				street_number = jsonOBj.getString("long_name");
			}
			if (((JSONArray)jsonOBj.get("types")).contains("administrative_area_level_2")) {
				administrative_area_level_2 = jsonOBj.getString("long_name");
			}
			if (((JSONArray)jsonOBj.get("types")).contains("administrative_area_level_1")) {
				administrative_area_level_1 = jsonOBj.getString("long_name");
			}
			if (((JSONArray)jsonOBj.get("types")).contains("country")) {
				country_code = jsonOBj.getString("short_name");
			}
		}
		
		// Output order is route and number, then area level 2, area level 1, then country, each
		// followed by ", " except country. Route "Main St", number "5", level 2 "North" and
		// country "NO" give "Main St 5, North, NO". A number without a route is left out, and
		// without a country the string ends in ", ".
		if (route!=null && street_number!=null) {
			addressStr.append(route);
			addressStr.append(" ");
			addressStr.append(street_number);
			addressStr.append(", ");
		}	
		
		if (route!=null && street_number==null) {
			addressStr.append(route);
			addressStr.append(", ");
		}
		
		if (administrative_area_level_2!=null) {
			addressStr.append(administrative_area_level_2);
			addressStr.append(", ");
		}	
		
		if (administrative_area_level_1!=null) {
			addressStr.append(administrative_area_level_1);
			addressStr.append(", ");
		}
		
		if (country_code!=null) {
			addressStr.append(country_code);
		}
		return addressStr.toString();

	}
	
	public boolean lookupAddressFromFenrezaProvider(Position pos) throws ServiceException {
		return lookupAddressFromFenrezaProvider(pos, true);
	}
	
	public boolean lookupAddressFromFenrezaProvider(Position position, boolean useCache) throws ServiceException {
		// With no resolver URL configured, the provider is skipped without touching the cache or
		// the counters.
		if (Environment.getAddressResolverFenrezaUrl() == null) {
			return false;
		}
		// The parameters are appended directly, so the configured URL must already end in a query
		// separator such as "?" or "&".
		String url = Environment.getAddressResolverFenrezaUrl() + "latitude=" + position.getLatitude() + "&longitude=" + position.getLongitude();

		if (useCache && lookupAddressFromCache(position, FENREZA_ADDRESS_CACHE)) {
			addressCacheRequests.labels(FENREZA).inc();
			// An empty cached string records an earlier empty result; it is returned as not found
			// without a new request until the entry expires.
			return !position.getAddress().isEmpty();
		} else {
			addressExternalRequests.labels(FENREZA).inc();
		}
		
		String resultStr = httpGet(url);
		if (resultStr == null) {
			return false;
		}
		
		JSONObject result = JSONObject.fromObject(resultStr);
		// A response without an address object returns false and caches nothing.
		if (result.containsKey("address")) {
			JSONObject address = (JSONObject)result.get("address");

			String address1 = getAddressFromFenrezaJsonObject(address);
			position.setAddress(address1);

			
			try {
				if (Environment.getAddressCacheEnabled() && fenrezaAddressCache != null) {
					// Empty results are cached too, which is what the empty-string check on a
					// cache hit relies on.
					fenrezaAddressCache.put(createIndex(position.getLatitude(), position.getLongitude()), address1);
				}
			} catch (CacheException e) {
				throw new ServiceException(e);
			}
			
			// Found only for a non-empty string, although the position's address has already been
			// set to it.
			return (address1 != null && !address1.isEmpty());
		} else {
			return false;
		}
	}
	
	private String getAddressFromFenrezaJsonObject(JSONObject address) {
		StringBuilder addressStr = new StringBuilder();
		String joined = null;
		// Only the "joined" field is read; without it the address is "".
		if (address.containsKey("joined")) {
			joined = address.getString("joined");
		}
		if (joined != null) {
			addressStr.append(joined);
		}
		
		return addressStr.toString();
	}
	
	
	public boolean lookupAddressFromOSMProvider(Position pos) throws ServiceException {
		return lookupAddressFromOSMProvider(pos, true);
	}
	
	public boolean lookupAddressFromOSMProvider(Position position, boolean useCache) throws ServiceException {
		String url = Environment.getOSMReverseLookupURL() + OSM_REVERSE_LOOKUP_URL_SUFFIX + "&lat=" + position.getLatitude() + "&lon=" + position.getLongitude();

		if (useCache && lookupAddressFromCache(position, OSM_ADDRESS_CACHE)) {
			addressCacheRequests.labels(OSM).inc();
			// Unlike the Fenreza path, a hit counts as found even when the cached string is empty.
			return true;
		} else {
			addressExternalRequests.labels(OSM).inc();
		}
		
		String resultStr = httpGet(url);
		if (resultStr == null) {
			return false;
		}
		JSONObject result = JSONObject.fromObject(resultStr);
		// Any address object counts as found, even one that yields an empty string.
		if (result.containsKey("address")) {
			JSONObject address = (JSONObject)result.get("address");

			String address1 = getAddressFromOSMJsonObject(address);
			position.setAddress(address1);

			
			// Update cache
			try {
				if (Environment.getAddressCacheEnabled() && osmAddressCache != null) {
					osmAddressCache.put(createIndex(position.getLatitude(), position.getLongitude()), address1);
				}
			} catch (CacheException e) {
				throw new ServiceException(e);
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	
	private String getAddressFromOSMJsonObject(JSONObject address) {
		StringBuilder addressStr = new StringBuilder();
		
		// Each field is read only when present; absent ones stay null and are left out of the
		// result.
		String house_number = null;
		String road = null;
		String administrative = null;
		String suburb = null; //East Sydney
		String postcode = null;
		String city = null;
		String state = null;
		String country_code = null;
		
		if (address.containsKey("road")) {
			road = address.getString("road");
		}
		if (address.containsKey("house_number")) {
			house_number = address.getString("house_number");
		}
		if (address.containsKey("administrative")) {
			administrative = address.getString("administrative");
		}
		if (address.containsKey("postcode")) {
			postcode = address.getString("postcode");
		}
		if (address.containsKey("city")) {
			city = address.getString("city");
		}
		if (address.containsKey("suburb")) {
			suburb = address.getString("suburb");
		}
		if (address.containsKey("state")) {
			state = address.getString("state");
		}
		if (address.containsKey("country_code")) {
			country_code = address.getString("country_code");
		}
		
		if (road!=null && house_number!=null) {
			addressStr.append(road);
			addressStr.append(" ");
			addressStr.append(house_number);
			addressStr.append(", ");
		}	
		
		if (road!=null && house_number==null) {
			addressStr.append(road);
			addressStr.append(", ");
		}
		
		// Suburb and city both appear only when they differ, otherwise whichever exists appears
		// once, suburb first. Road "Main St", house number "7", suburb "Centre", city "Town",
		// postcode "1234" and country_code "no" give "Main St 7, Centre, Town, 1234, no".
		if (suburb!=null && city!=null && !suburb.equals(city)) {
			addressStr.append(suburb);
			addressStr.append(", ");
			addressStr.append(city);
			addressStr.append(", ");
		} else if (suburb!=null) {
			addressStr.append(suburb);
			addressStr.append(", ");
		} else if (city!=null) {
			addressStr.append(city);
			addressStr.append(", ");
		}
		
		if (postcode!=null) {
			addressStr.append(postcode);
			addressStr.append(", ");
		}
		
		if (administrative!=null) {
			addressStr.append(administrative);
			addressStr.append(", ");
		}
		
		if (country_code!=null) {
			addressStr.append(country_code);
		}
		
		return addressStr.toString();
	}

	
	/*
	 * Common http methods
	 */
	protected String httpGet(String urlStr) {
		return httpGet(urlStr, Environment.getAddressLookupTimeout());
	}
	
	protected String httpGet(String urlStr, int timeout) {
		String logresponse = "";
		HttpClient client = null;
		try {
			// A new client for each request, closed in the finally block on every path.
			client = HttpClients.createDefault();
			HttpGet getter = new HttpGet(urlStr);
			// The same value serves as connect and socket timeout, in milliseconds.
			getter.setConfig(RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout).build());
			HttpResponse response = client.execute(getter);
			HttpEntity entity = response.getEntity();
			int respCode = response.getStatusLine().getStatusCode();
			String errorreason = response.getStatusLine().getReasonPhrase();

			// The body is read before the status is checked, so an error response can be logged
			// with it; lines are rejoined with "\n" using the platform default charset.
			if (entity != null) {
				InputStream instream = entity.getContent();
				StringBuilder sb = new StringBuilder();
				String content = null;
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				while ((content=reader.readLine()) != null) {
					sb.append(content + "\n");
				}
				logresponse = sb.toString();
			}
			// Only status 200 returns the body; any other status or any exception gives null,
			// which each caller here treats as no result.
			if (respCode==200) {
				return logresponse;
			} else {
			    LOG.warn(respCode + "-" + errorreason + "\n" + logresponse);
			    return null;
			}
		} catch (Exception e) {
			LOG.warn("HTTP GET failed: " + e.getMessage());
			return null;
		} finally {
			HttpClientUtils.closeQuietly(client);
		}
	}
	
	/**
	 * A cache setup failure is only logged. The service then runs with null caches, which the
	 * cache reader treats as a miss. Fenreza entries expire after 3600 s; the OSM and Google caches
	 * keep their configured defaults.
	 */
	private AddressLookupServiceImpl() {
		try {
			if (Environment.getAddressCacheEnabled()) {
				fenrezaAddressCache = JCS.getInstance(FENREZA_ADDRESS_CACHE);
				IElementAttributes fenrezaAddressCacheAttributes = fenrezaAddressCache.getDefaultElementAttributes();
		        fenrezaAddressCacheAttributes.setIsEternal(false);
		        fenrezaAddressCacheAttributes.setMaxLifeSeconds(3600L); // Time To Live is 1 Hour. After that will be reloaded again  
		        fenrezaAddressCache.setDefaultElementAttributes(fenrezaAddressCacheAttributes);
				
				osmAddressCache = JCS.getInstance(OSM_ADDRESS_CACHE);
				googleAddressCache = JCS.getInstance(GOOGLE_ADDRESS_CACHE);
			}

		} catch (Exception e) {
			LOG.error("Failed to initialize address cache!", e);
		}
	}
		
	/**
	 * Null until createInstance has run.
	 */
	public synchronized static AddressLookupServiceImpl getInstance() {
		return instance;
	}
	
	public synchronized static AddressLookupServiceImpl createInstance(DatabaseService databaseService) {
		
		// Only the first call builds and wires the instance; later calls return it and ignore
		// their argument.
		if (instance == null) {
			instance = new AddressLookupServiceImpl();
			instance.setDatabaseService(databaseService);
		}
		return instance;
	}

	protected void setDatabaseService(DatabaseService databaseService) {
		this.databaseService = databaseService;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning is refused so the single instance cannot be copied.
		throw new CloneNotSupportedException();
	}
}
