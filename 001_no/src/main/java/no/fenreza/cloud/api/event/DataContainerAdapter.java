/*
 * Gson adapter that turns a DataContainer into a JSON object with a "type" string and an "info"
 * payload, and back again. Both directions look the type up in one static table: reading uses it
 * to choose the concrete Data class for info, and writing uses it to check the payload's class.
 * Unknown or malformed types raise JsonParseException in both directions, and a JSON null or a
 * null container maps to null either way.
 */
package no.fenreza.cloud.api.event;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import no.fenreza.cloud.api.event.objects.Asset;
import no.fenreza.cloud.api.event.objects.AssetGroup;
import no.fenreza.cloud.api.event.objects.AssetProperty;
import no.fenreza.cloud.api.event.objects.AssetType;
import no.fenreza.cloud.api.event.objects.Beacon;
import no.fenreza.cloud.api.event.objects.Customer;
import no.fenreza.cloud.api.event.objects.IndoorLocation;
import no.fenreza.cloud.api.event.objects.IndoorPositionCoordinate;
import no.fenreza.cloud.api.event.objects.ObservationDataValue;
import no.fenreza.cloud.api.event.objects.Position;
import no.fenreza.cloud.api.event.objects.Provider;
import no.fenreza.cloud.api.event.objects.Rule;
import no.fenreza.cloud.api.event.objects.SensorDevice;
import no.fenreza.cloud.api.event.objects.Subscription;
import no.fenreza.cloud.api.event.objects.Tag;
import no.fenreza.cloud.api.event.objects.User;
import no.fenreza.cloud.api.event.objects.Zone;

public class DataContainerAdapter implements JsonDeserializer<DataContainer<Data>>, JsonSerializer<DataContainer<Data>> {

  /**
   * Maps each type key to its payload class, and several keys share a class, such as group and
   * assetGroup, while alarm reads into plain DomainObject. The static block fills it once, and
   * after that it is only read.
   */
  private static final Map<String, Class<? extends Data>> TYPES = new HashMap<>();

  static {
    TYPES.put("alarm", DomainObject.class);
    TYPES.put("asset", Asset.class);
    TYPES.put("type", AssetType.class);
    TYPES.put("beacon", Beacon.class);
    TYPES.put("subscription", Subscription.class);
    TYPES.put("assetProperty", AssetProperty.class);
    TYPES.put("group", AssetGroup.class);
    TYPES.put("assetGroup", AssetGroup.class);
    TYPES.put("sensorDevice", SensorDevice.class);
    TYPES.put("device", SensorDevice.class);
    TYPES.put("tag", Tag.class);
    TYPES.put("user", User.class);
    TYPES.put("zone", Zone.class);
    TYPES.put("location", IndoorLocation.class);
    TYPES.put("customer", Customer.class);
    TYPES.put("serviceProvider", Provider.class);
    TYPES.put("provider", Provider.class);
    TYPES.put("coordinate", IndoorPositionCoordinate.class);
    TYPES.put("value", ObservationDataValue.class);
    TYPES.put("position", Position.class);
    TYPES.put("rule", Rule.class);
  }

  @Override
  public DataContainer<Data> deserialize(JsonElement je, Type type, JsonDeserializationContext context) throws JsonParseException {
    // A JSON null gives back a null container instead of an error.
    if (je.isJsonNull()) return null;
    if (!je.isJsonObject()) throw new JsonParseException("Invalid DataContainer json: " + je);
    JsonObject c = je.getAsJsonObject();
    JsonElement te = c.get("type");
    // The type must be present and primitive, so an object value is rejected here, while a numeric
    // 3 passes as the string "3" and then fails the lookup below.
    if (te == null || !te.isJsonPrimitive()) throw new JsonParseException("Invalid DataContainer json: " + je);
    String t = te.getAsString();
    Class<? extends Data> clazz = TYPES.get(t);
    if (clazz == null) throw new JsonParseException("Invalid DataContainer type: " + t);
    // Reads info as the class that the type chose, so type "device" gives a SensorDevice, and the
    // key is stored exactly as given, aliases included.
    Data ref = context.deserialize(c.get("info"), clazz);
    DataContainer<Data> container = new DataContainer<>();
    container.type = t;
    container.info = ref;
    return container;
  }

  @Override
  public JsonElement serialize(DataContainer<Data> dataContainer, Type type, JsonSerializationContext context) {
    if (dataContainer == null) return JsonNull.INSTANCE;
    Class<? extends Data> clazz = TYPES.get(dataContainer.type);
    if (clazz == null) throw new JsonParseException("Invalid DataContainer type: " + dataContainer.type);
    // isAssignableFrom accepts subclasses: type "alarm" with an Alarm info passes because Alarm
    // extends DomainObject, but an Asset under "tag" fails. A null info skips the check.
    if (dataContainer.info != null && !clazz.isAssignableFrom(dataContainer.info.getClass()))
      throw new JsonParseException(String.format("DataContainer type mismatch %s %s", dataContainer.type, dataContainer.info.getClass()));
    JsonObject jo = new JsonObject();
    jo.addProperty("type", dataContainer.type);
    jo.add("info", context.serialize(dataContainer.info));
    return jo;
  }
}
