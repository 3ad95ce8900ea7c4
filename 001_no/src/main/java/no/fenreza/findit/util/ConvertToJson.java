/*
 * Turns domain objects into Gson JsonObject trees, picking a branch by runtime type and adding
 * optional sections only when the comma-separated includes string asks for them. convertToJson is
 * the single entry point. It recurses through createJsonArray for collections, convertZones for
 * zone maps and convertMap for string maps, and passes a rewritten includes string down to nested
 * objects. Each object it builds goes through stripNulls before it is returned, so top-level
 * fields whose getters gave null are left out. A type with no branch raises a RuntimeException.
 */
package no.fenreza.findit.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.domain.AssetGroupImpl;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.AssetPropertyImpl;
import no.fenreza.findit.domain.AssetTypeImpl;
import no.fenreza.findit.domain.AssetTypeProperty;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.IndoorLocation;
import no.fenreza.findit.domain.LabelImpl;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.RuleImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.TagImpl;
import no.fenreza.findit.services.ServiceException;
import no.fenreza.findit.services.ServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvertToJson {

    protected final static Logger LOG = LoggerFactory.getLogger(ConvertToJson.class);

    /**
     * Returns the json representation of the given object.
     * @param includes comma separated selection of extra parts to include
     * @throws no.fenreza.findit.services.ServiceException
     */
    public static JsonObject convertToJson(Object obj, String includes) throws ServiceException {
        List<String> selection = new ArrayList<>();
        boolean all = false;
        // Each token is trimmed, and any of "*", "@" or "&" switches on every optional section at
        // this level. The string is then rewritten for nested calls. "@" is removed, so nested
        // objects get only the sections named explicitly. "*" becomes "&", which still means all
        // below. Example: "@,properties" gives all here, and nested calls receive ",properties",
        // whose tokens are "" and "properties".
        if(includes != null){
            for(String item : includes.split(",")) selection.add(item.trim());
            all = selection.contains("*") || selection.contains("@") || selection.contains("&");
            if(selection.contains("@"))includes = includes.replaceAll("@", "");
            if(selection.contains("*"))includes = includes.replace("*", "&");
        }
        final JsonObject json = new JsonObject();
        // A null object yields null rather than an empty object; the includes parsing above has no
        // effect in that case.
        if (obj == null)
            return null;
        // TinyDomainObject is tested first, so any object that is one gets only id, resourceId and
        // name, even if it would also match a later branch.
        if (obj instanceof TinyDomainObject) {
            TinyDomainObject tdo = (TinyDomainObject) obj;
            if (tdo.getId() != null)
                json.addProperty("id", tdo.getId());
            if (tdo.getResourceId() != null)
                json.addProperty("resourceId", tdo.getResourceId());
            if (tdo.getName() != null)
                json.addProperty("name", tdo.getName());
        } else if (obj instanceof AssetPropertyImpl){
            AssetPropertyImpl ap = (AssetPropertyImpl)obj;
            json.addProperty("name", ap.getName());
            // Value and valueType go through String.valueOf, so they are always strings and never
            // JSON null, and stripNulls cannot remove them.
            json.addProperty("value", String.valueOf(ap.getTextValue()));
            json.addProperty("valueType", String.valueOf(ap.getValueType()));
            json.addProperty("unit", ap.getUnit());
            json.addProperty("lastUpdated", TimeFormatter.formatMachineDate(ap.getLastUpdated()));
            json.addProperty("observationType", ap.getObservationType());
            json.addProperty("typePropertyIdentifier", ap.getTypePropertyIdentifier());
            json.addProperty("propertyTypeIdentifier", ap.getPropertyTypeIdentifier());

        } else if (obj instanceof AssetGroupImpl) {
            AssetGroupImpl ag = (AssetGroupImpl) obj;
            json.addProperty("id", ag.getId());
            json.addProperty("resourceId", ag.getResourceId());
            json.addProperty("name", ag.getName());
            // Nested assets are converted with null includes, so each carries only its basic
            // fields and no further nesting.
            if(all || selection.contains("extended")){
                json.addProperty("description", ag.getDescription());               
                json.add("assets", createJsonArray(ag.getAssets(), null));               
            }            
        } else if (obj instanceof CustomerImpl) {
            CustomerImpl customer = (CustomerImpl) obj;
            json.addProperty("id", customer.getId());
            json.addProperty("resourceId", customer.getResourceId());
            json.addProperty("name", customer.getName());
        } else if (obj instanceof AssetImpl) {
            AssetImpl asset = (AssetImpl) obj;
            json.addProperty("id", asset.getId());
            json.addProperty("resourceId", asset.getResourceId());
            json.addProperty("name", asset.getName());            
            if(all || selection.contains("properties")){
                // Properties are converted with the same includes. They are then indexed by
                // typePropertyIdentifier so the asset type's property definitions can add code,
                // defaultValue, hidden and locked to the matching entries.
                JsonArray propertiesArray = createJsonArray(asset.getAssetProperties(), includes);
                json.add("properties", propertiesArray);
                // The map holds the same JsonObject instances as the array, so fields added
                // through it show up in the "properties" output. If two properties share an
                // identifier, only the last one indexed is enriched.
                Map<String, JsonObject> props = new HashMap<>();
                for(int jj = 0; jj < propertiesArray.size(); ++jj){
                    JsonObject assetProp = propertiesArray.get(jj).getAsJsonObject();
                    // A property whose identifier was null lost that key in its own stripNulls
                    // pass, so this check skips it instead of failing on get.
                    if(assetProp.has("typePropertyIdentifier"))
                        props.put(assetProp.get("typePropertyIdentifier").getAsString(), assetProp);
                }
                // Without a type, properties are output without the type-level fields.
                if(asset.getType() != null){
                    for (AssetTypeProperty atp : asset.getType().getTypeProperties()) {
                        if(props.containsKey(atp.getTypePropertyIdentifier())){
                            props.get(atp.getTypePropertyIdentifier()).addProperty("code", atp.getCode());
                            props.get(atp.getTypePropertyIdentifier()).addProperty("defaultValue", atp.getDefaultValue());
                            props.get(atp.getTypePropertyIdentifier()).addProperty("hidden", atp.getHidden());
                            props.get(atp.getTypePropertyIdentifier()).addProperty("locked", atp.getLocked());
                        }
                    }
                }

            }               
            if(all || selection.contains("extended")){
                // Groups get null includes and show only id, resourceId and name. Customer and
                // type reuse this call's includes. Gson stores a null from either recursive call
                // as JSON null, which stripNulls then drops.
                json.add("groups", createJsonArray(asset.getGroups(), null));
                json.add("customer", convertToJson(asset.getOwner(), includes));                              
                json.add("insideZones", convertZones(asset.getInsideZonesFull(), includes));
                json.addProperty("tracked", asset.isTracked());                
                // Each conversion of an asset with this section performs a label lookup through
                // the database service. Labels are keyed by their label name, so a later label
                // with the same name replaces the earlier one.
                List<LabelImpl> lbls = ServiceFactory.createDatabaseService().getLabelsForItem("asset", asset.getId());
                JsonObject lblsJson = new JsonObject();
                for(LabelImpl lbl : lbls){
                    JsonObject lblJson = new JsonObject();
                    lblJson.addProperty("code", lbl.getCode());
                    lblJson.addProperty("value", lbl.getValue());
                    lblJson.addProperty("numericValue", lbl.getNumericValue());
                    lblJson.addProperty("time", TimeFormatter.formatMachineDate(lbl.getChangedAt()));
                    lblsJson.add(lbl.getLabel(), lblJson);
                }
                json.add("labels", lblsJson);
                json.add("type", convertToJson(asset.getType(), includes));
            }                
        }else if(obj instanceof PositionImpl){
            PositionImpl position = (PositionImpl)obj;
            json.addProperty("timestamp", TimeFormatter.formatMachineDate(position.getTimeStamp()));
            // positionOutOfOrder is written only when known. "valid" mirrors hasOutdoorPosition,
            // so a reader can tell whether the coordinate fields below are present.
            if(position.isPositionOutOfOrder() != null) json.addProperty("positionOutOfOrder", position.isPositionOutOfOrder());
            json.addProperty("valid", position.hasOutdoorPosition());
            json.addProperty("_events", position.getEvent());
            if(position.hasOutdoorPosition()){    
                json.addProperty("longitude", position.getLongitude());
                json.addProperty("latitude", position.getLatitude());
                // A missing floor is reported as 0 instead of being dropped.
                json.addProperty("floor", position.getFloor() == null? (long) 0 : position.getFloor());
                json.addProperty("accuracy", position.getAccuracy());
                json.addProperty("altitude", position.getAltitude());
                json.addProperty("course", position.getCourse());
                json.addProperty("speed",position.getSpeed());
            }
            if(position.hasIndoorLocation()){
                // stripNulls only cleans top-level entries, so null values inside "coordinate",
                // "location" and "device" stay as JSON null.
                JsonObject coordinates = new JsonObject();
                coordinates.addProperty("x", position.getX());
                coordinates.addProperty("y", position.getY());
                coordinates.addProperty("z", position.getZ());
                json.add("coordinate", coordinates);
                JsonObject jo = new JsonObject();
                jo.addProperty("id", position.getIndoorLocation().getId());
                jo.addProperty("name", position.getIndoorLocation().getName());
                jo.addProperty("type", position.getIndoorLocation().getStructureType());
                jo.addProperty("path", position.getIndoorLocation().getPath());
                jo.addProperty("locationId", position.getIndoorLocation().getLocationId());
                json.add("location", jo);
            }
            JsonObject jo = new JsonObject();
            // The device id is written whenever a device is attached. Name, type and uuid are
            // written only with the "device" token or all.
            if (position.getSensorDevice() != null){
                jo.addProperty("id", position.getSensorDevice().getId());
                if(all || selection.contains("device")){
                    jo.addProperty("name", position.getSensorDevice().getName());
                    jo.addProperty("type", position.getSensorDevice().getSensorDeviceType());
                    jo.addProperty("uuid", position.getSensorDevice().getUuid());
                }
                json.add("device", jo);
            }            
            JsonObject jso = new JsonObject();
            Map<String, String> m = position.getSource();
            // The "id" entry is written as a number when it parses as a long and as a string
            // otherwise. For example "17" becomes 17 and "abc" stays "abc". Every other key is
            // copied as a string.
            for (String k : m.keySet()) {
                if(k.equals("id")){
                    try{
                        jso.addProperty(k, Long.parseLong(m.get(k)));
                    }catch(Exception e){
                        jso.addProperty(k, m.get(k));
                    }
                }else{
                    jso.addProperty(k, m.get(k));
                }
            }
            json.add("source", jso);
            // With the "address" token or all, the position also gets its address, textual form
            // and zones, sorted by convertZones.
            if(all || selection.contains("address")){
                json.addProperty("address", position.getAddress());
                json.addProperty("textual", position.getTextual());
                JsonArray zonesList = convertZones(position.getInsideZonesFull(), includes);
                json.add("insideZones", zonesList);
            }
            // The "observation" token adds the extra properties map. Reception and location
            // timestamps are added only when set.
            if(all || selection.contains("observation")){
                json.add("properties", convertMap(position.getExtraProperties()));
                if(position.getReceptionTimeStamp() != null){
                    json.addProperty("receptionTimestamp", TimeFormatter.formatMachineDate(position.getReceptionTimeStamp()));                    
                }
                if(position.getLocationTimeStamp() != null){
                    json.addProperty("locationTimestamp", TimeFormatter.formatMachineDate(position.getLocationTimeStamp()));
                }
            }
        } else if (obj instanceof LocationImpl) {
            LocationImpl location = (LocationImpl) obj;
            json.addProperty("id", location.getId());
            json.addProperty("resourceId", location.getResourceId());
            json.addProperty("name", location.getName());
        } else if (obj instanceof AssetTypeImpl) {
            AssetTypeImpl type = (AssetTypeImpl) obj;
            json.addProperty("id", type.getId());
            json.addProperty("resourceId", type.getResourceId());
            json.addProperty("name", type.getName());
        } else if (obj instanceof SensorDeviceImpl) {
            SensorDeviceImpl device = (SensorDeviceImpl) obj;
            json.addProperty("id", device.getId());
            json.addProperty("resourceId", device.getResourceId());
            json.addProperty("name", device.getName());
            json.addProperty("uuid", device.getUuid());
        } else if (obj instanceof TagImpl) {
            TagImpl tag = (TagImpl) obj;
            json.addProperty("id", tag.getId());
            json.addProperty("resourceId", tag.getResourceId());
            json.addProperty("name", tag.getName());
        } else if (obj instanceof FinditUserImpl) {
            FinditUserImpl user = (FinditUserImpl) obj;
            json.addProperty("id", user.getId());
            json.addProperty("resourceId", user.getResourceId());
            json.addProperty("username", user.getUsername());
        } else if (obj instanceof RuleImpl) {
            RuleImpl rule = (RuleImpl) obj;
            json.addProperty("id", rule.getId());
            json.addProperty("resourceId", rule.getResourceId());
            json.addProperty("name", rule.getName());
            json.addProperty("state", rule.getState().getMessageKey());
        } else if (obj instanceof IndoorLocation) {
            IndoorLocation l = (IndoorLocation) obj;
            json.addProperty("id", l.getId());
            json.addProperty("resourceId", l.getResourceId());
            json.addProperty("name", l.getName());
            json.addProperty("locationId", l.getLocationId());
            json.addProperty("path", l.getPath());
            json.addProperty("type", l.getStructureType());
        } else if (obj instanceof ObservationDataValue) {
            ObservationDataValue v = (ObservationDataValue) obj;
            json.addProperty("type", v.getType());
            json.addProperty("valueType", v.getValueType());
            json.addProperty("unit", v.getUnit());
            // A text value takes precedence; the numeric value is used only when the text is null.
            if(v.getTextValue() != null){
                json.addProperty("value", v.getTextValue());
            }else   
                json.addProperty("value", v.getNumericValue());
        }else {
            // Any type without a branch fails loudly instead of returning a partial object.
            throw new RuntimeException("UNKNOWN OBJECT TO SERIALIZE TO JSON: " + (obj != null ? obj.getClass() : null));
        }
        // Removes top-level entries that ended up JSON null, for example a null name added above.
        return stripNulls(json);
    }

    /**
     * Copies each entry as a string property. The result is not passed through stripNulls, so null
     * values stay as JSON null inside it.
     */
    private static JsonObject convertMap(Map<String,String> map){
        JsonObject jo = new JsonObject();
        for(String k : map.keySet()){
            jo.addProperty(k, map.get(k));
        }
        return jo;
    }

    /**
     * Converts each element in iteration order with the same includes. An empty collection gives
     * an empty array, and a null element becomes a JSON null entry because convertToJson returns
     * null for it.
     */
    private static JsonArray createJsonArray(Collection<?> items, String includes) throws ServiceException {        
        JsonArray ja = new JsonArray();
        for (Object e : items) {
            ja.add(convertToJson(e, includes));
        }
        return ja;
    }

    private static JsonObject stripNulls(JsonObject jo) {
        // Removal goes through the iterator so entries can be dropped while the entry set is being
        // walked.
        Iterator<Map.Entry<String, JsonElement>> it = jo.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, JsonElement> e = it.next();
            if (e.getValue().isJsonNull()) {
                it.remove();
            }            
        }
        return jo;
    }

    private static JsonArray convertZones(Map<Long,Map<String,Object>> zones, String includes){
        JsonArray ja = new JsonArray();
        // Format zones list so that the smallest zones go to top
        
        // First Insert circumferences
        Map<Long, Double> circumference = new HashMap<>();
        // A missing or unparsable circumference becomes Double.MAX_VALUE, so zones without a
        // usable size sort after all sized ones.
        for(Long k : zones.keySet()){
            if(zones.get(k).containsKey("circumference"))
                try{
                    circumference.put(k, Double.parseDouble(String.valueOf(zones.get(k).get("circumference"))));
                }catch(NumberFormatException e){
                    circumference.put(k, Double.MAX_VALUE);
                }
            else 
                circumference.put(k, Double.MAX_VALUE);
        }        

        List<Map<String,Object>> sortedZones = new ArrayList<>();
    
        // Insertion sort by ascending circumference. Each zone is placed before the first
        // already-placed zone with a strictly larger value, so equal sizes keep iteration order.
        // Example: sizes 50, 10 and none come out as 10, 50, none.
        for(Long k : zones.keySet()){
            boolean added = false;
            // The circumference lookups use the zone's "id" entry, while the map was filled by
            // outer key, so the two must be the same number.
            long id = Long.parseLong(String.valueOf(zones.get(k).get("id")));
            //Sort new element in Zones list 
            for(int n = 0; n < sortedZones.size(); ++n){
                long id2 = Long.parseLong(String.valueOf(sortedZones.get(n).get("id")));
                if(circumference.get(id) < circumference.get(id2)){
                    sortedZones.add(n, zones.get(k)); 
                    added = true; 
                    break; 
                }                
            }
            if(!added) sortedZones.add(zones.get(k));            
        }

        for(Map<String,Object> z : sortedZones){            
            JsonObject jo = new JsonObject();
            // The id is always written as a string. A zone without a name gets "Unknown name", so
            // every entry has both fields.
            jo.addProperty("id", String.valueOf(z.get("id")));
            if(z.get("name") != null)
                jo.addProperty("name", String.valueOf(z.get("name")));
            else
                jo.addProperty("name", "Unknown name");
            ja.add(jo);
        }
        
        return ja;
    }



}
