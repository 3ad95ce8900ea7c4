/*
 * Gson helpers that turn domain objects into JSON and parse JSON back into positions.
 * createJsonObject hands conversion to ConvertToJson, with an includes string choosing the fields.
 * createJSONData and getJsonObject wrap each list element as a {type, info} pair. createPushEvent
 * assembles a full event document from those pieces plus convertMap. parsePosition and
 * parseIndoorLocation go the other way, copying only the keys that are present into new
 * PositionImpl and IndoorLocationImpl objects.
 */
package no.fenreza.findit.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.IndoorLocation;
import no.fenreza.findit.domain.IndoorLocationImpl;
import no.fenreza.findit.domain.Location;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.Position;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.Tag;
import no.fenreza.findit.domain.TagImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtil {

    private static final Logger LOG = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * Any exception from ConvertToJson.convertToJson, checked or not, is rethrown wrapped in a
     * RuntimeException, so callers need no throws clause. Within this class the includes values
     * passed are "*" and "address,location".
     */
    public static JsonObject createJsonObject(Object o, String includes) {
        try {
            return ConvertToJson.convertToJson(o, includes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each field is set only when its key exists; an absent key leaves the PositionImpl default. A
     * key holding JSON null does count as present, so its getAs call throws
     * UnsupportedOperationException instead of being skipped.
     */
    public static Position parsePosition(JsonObject jo) {
        Position position = new PositionImpl();

        if (jo.get("timestamp") != null)
            position.setTimeStamp(TimeFormatter.readFormatDate(jo.get("timestamp").getAsString()));

        // Both timestamp keys write the same field and this one runs second, so when both are
        // present locationTimestamp wins.
        if (jo.get("locationTimestamp") != null)
            position.setTimeStamp(TimeFormatter.readFormatDate(jo.get("locationTimestamp").getAsString()));

        if (jo.get("altitude") != null)
            position.setAltitude(jo.get("altitude").getAsInt());

        if (jo.get("speed") != null)
            position.setSpeed(jo.get("speed").getAsDouble());

        if (jo.get("course") != null)
            position.setCourse(jo.get("course").getAsInt());

        if (jo.get("accuracy") != null)
            position.setAccuracy(jo.get("accuracy").getAsDouble());

        if (jo.get("latitude") != null)
            position.setLatitude(jo.get("latitude").getAsDouble());

        if (jo.get("longitude") != null)
            position.setLongitude(jo.get("longitude").getAsDouble());

        if (jo.get("valid") != null)
            position.setValid(jo.get("valid").getAsBoolean());


        // Indoor and custom position
        if (jo.get("floor") != null) position.setFloor(jo.get("floor").getAsLong());
        if (jo.get("location") != null) position.setIndoorLocation(parseIndoorLocation(jo.get("location").getAsJsonObject()));
        if (jo.get("x") != null) position.setX(jo.get("x").getAsDouble());
        if (jo.get("y") != null) position.setY(jo.get("y").getAsDouble());
        if (jo.get("z") != null) position.setZ(jo.get("z").getAsDouble());
        // getAsJsonObject casts the value, so a properties value that is not an object throws
        // ClassCastException. Each entry is read with getAsString, so a nested object value throws
        // as well.
        if (jo.getAsJsonObject("properties") != null) {
            Map<String, String> map = new HashMap<>();
            Set<Entry<String, JsonElement>> set = jo.getAsJsonObject("properties").entrySet();
            Iterator<Entry<String, JsonElement>> iterator = set.iterator();

            while (iterator.hasNext()) {
                Entry<String, JsonElement> next = iterator.next();
                map.put(next.getKey(), next.getValue().getAsString());
            }
            position.setPermanentProperties(map);
        }

        if (jo.get("address") != null)
            position.setAddress(jo.get("address").getAsString());
        // Both address keys set the same field, so textual overwrites address when both are
        // present.
        if (jo.get("textual") != null)
            position.setAddress(jo.get("textual").getAsString());


        // Inside zones
        if (jo.get("insideZones") != null) {
            JsonArray ja = jo.get("insideZones").getAsJsonArray();
            Map<Long, Map<String, Object>> zones = new HashMap<>();

            for (JsonElement j : ja) {
                JsonObject zone = j.getAsJsonObject();
                Map<String, Object> m = new HashMap<>();
                m.put("id", zone.get("id"));
                m.put("name", zone.get("name"));
                zones.put(zone.get("id").getAsLong(), m);
            }
            position.setInsideZonesFull(zones);
        }

        return position;
    }

    /**
     * Only name and type are read, and the JSON "type" key becomes the structure type.
     */
    public static IndoorLocation parseIndoorLocation(JsonObject jo) {
        IndoorLocation indoorLocation = new IndoorLocationImpl();
        if (jo.get("name") != null)
            indoorLocation.setName(jo.get("name").getAsString());
        if (jo.get("type") != null)
            indoorLocation.setStructureType(jo.get("type").getAsString());
        return indoorLocation;
    }


    /**
     * A null or empty list gives an empty array. Every element adds one entry, and an unsupported
     * class adds an empty object. A null element throws a NullPointerException in getJsonObject's
     * log call.
     */
    public static JsonArray createJSONData(List<?> list, String includes) {


        JsonArray jo = new JsonArray();
        if (list == null || list.size() == 0) return jo;

        for (Object o : list) {

            JsonObject object = getJsonObject(o, includes);
            jo.add(object);
        }
        return jo;
    }

    /**
     * The instanceof checks run in this order and the first match wins, so a TinyDomainObject
     * always takes its type from DomainClassTypeName. A bare String is treated as a tag name and
     * becomes info {"name": s} without going through ConvertToJson.
     */
    private static JsonObject getJsonObject(Object o, String includes) {
        JsonObject object = new JsonObject();

        if (o instanceof TinyDomainObject) {
            TinyDomainObject tdo = (TinyDomainObject) o;
            object.addProperty("type", DomainClassTypeName.getTypeString(tdo.getType()));
            object.add("info", createJsonObject(o, includes));

        } else if (o instanceof PositionImpl) {
            object.addProperty("type", "observation");
            object.add("info", createJsonObject(o, includes));
        } else if (o instanceof LocationImpl || o instanceof Location) {
            object.addProperty("type", "zone");
            object.add("info", createJsonObject(o, includes));
        } else if (o instanceof TagImpl) {
            object.addProperty("type", "tag");
            object.add("info", createJsonObject(o, includes));
        } else if (o instanceof String) {
            String s = (String) o;
            object.addProperty("type", "tag");
            JsonObject j = new JsonObject();
            j.addProperty("name", s);
            object.add("info", j);
        } else if (o instanceof AssetImpl || o instanceof Asset) {
            object.addProperty("type", "asset");
            object.add("info", createJsonObject(o, includes));
        } else if (o instanceof IndoorLocationImpl) {
            object.addProperty("type", "location");
            object.add("info", createJsonObject(o, includes));
        } else if (o instanceof ObservationDataValue) {
            object.addProperty("type", "value");
            object.add("info", createJsonObject(o, includes));
        } else {
            // The object is still returned, with no properties, so callers get {} for an
            // unsupported class.
            LOG.warn("Unknown class, cannot create JSON object of it: " + o.getClass());
        }

        return object;
    }

    /**
     * Each value is added as a string property, and a null value becomes JSON null. A null map
     * throws a NullPointerException.
     */
    public static JsonObject convertMap(Map<String, String> map) {
        JsonObject jo = new JsonObject();

        for (String k : map.keySet()) {
            jo.addProperty(k, map.get(k));
        }
        return jo;
    }

    /**
     * Builds one event document, with a fresh random uuid on each call. subEvent falls back to
     * event, null properties becomes an empty object and null data becomes an empty array.
     * sourceData is passed to convertMap unchecked, so it must not be null. object, observation,
     * position and provider become JSON null when null, while customer is always an object whose
     * id may be null.
     */
    public static JsonObject createPushEvent(String event, String subEvent, Long customerId, Long providerId, Date timestamp, String sourceType, String message, Map<String, String> sourceData, Object object, Position position, Position observation, List<?> data, Map<String, String> properties) {
        UUID uuid = UUID.randomUUID();
        JsonObject p = new JsonObject();

        p.addProperty("uuid", uuid.toString());
        p.addProperty("type", event);
        p.addProperty("subEvent", subEvent != null ? subEvent : event);
        p.addProperty("timestamp", TimeFormatter.formatMachineDate(timestamp));
        p.add("properties", properties == null ? new JsonObject() : convertMap(properties));
        p.addProperty("message", message);
        p.add("data", createJSONData(data, "*"));

        // A Map is copied entry by entry: a key equal to "type" ignoring case supplies the type,
        // and every other entry becomes a string in info, so null values turn into "null".
        // Example: {"TYPE":"asset","id":7} gives type "asset" and info {"id":"7"}. Without a type
        // key the type stays "unknown".
        if (object instanceof Map) {
            String objectType = "unknown";
            Map<Object, Object> m = (Map<Object, Object>) object;
            JsonObject jsObject = new JsonObject();
            JsonObject jsInfoContent = new JsonObject();
            for (Object ko : m.keySet()) {
                if ("type".equalsIgnoreCase(String.valueOf(ko))) {
                    objectType = String.valueOf(m.get(ko));
                } else {
                    jsInfoContent.addProperty(String.valueOf(ko), String.valueOf(m.get(ko)));
                }
            }
            jsObject.addProperty("type", objectType);
            jsObject.add("info", jsInfoContent);
            p.add("object", jsObject);
        } else if (object != null) {
            // These checks run in order. An object matching none of them is still converted with
            // "*", but it is labelled "unknown".
            String objectType = "unknown";
            if (object instanceof Asset) objectType = "asset";
            else if (object instanceof Tag) objectType = "tag";
            else if (object instanceof Location) objectType = "zone";
            else if (object instanceof IndoorLocation) objectType = "location";
            else if (object instanceof SensorDevice) objectType = "device";
            JsonObject jsObject = new JsonObject();
            jsObject.addProperty("type", objectType);
            jsObject.add("info", createJsonObject(object, "*"));
            p.add("object", jsObject);
        } else p.add("object", null);

        p.add("observation", observation == null ? null : createJsonObject(observation, "*"));

        // Create source
        JsonObject jsSource = new JsonObject();
        jsSource.addProperty("type", sourceType);
        jsSource.add("info", convertMap(sourceData));
        p.add("source", jsSource);

        // The position is converted with only the address and location includes, unlike
        // observation and object, which use "*".
        p.add("position", position == null ? null : createJsonObject(position, "address,location"));


        JsonObject customer = new JsonObject();
        customer.addProperty("id", customerId);
        p.add("customer", customer);

        // Add serviceProvider
        if (providerId != null) {
            JsonObject provider = new JsonObject();
            provider.addProperty("id", providerId);
            p.add("provider", provider);
        } else p.add("provider", null);

        return p;
    }

    /**
     * Collects the arguments into a new mutable ArrayList; with no arguments the list is empty.
     */
    public static List<String> sel(String... s) {
        List<String> l = new ArrayList<>();
        for (String s1 : s) l.add(s1);
        return l;
    }

}
