package no.fenreza.cloud.protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.github.lukehutch.fastclasspathscanner.FastClasspathScanner;
import io.github.lukehutch.fastclasspathscanner.scanner.ScanResult;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.MediatorMessage;
import no.fenreza.cloud.mediatorprotocol.ValidationException;

/**
 * This class must be extended by all messages in the Cloud communication protocol.
 * It has some default methods for how to serialize messages into Json and vice versa. 
 * 
 */
public abstract class ProtocolMessage implements MediatorMessage {

    /**
     * Get the gson.
     *
     * @return the registered gson for an instance of this class.
     */
    @Override
    public Gson getGson() {
        // Builds a new Gson on every call. Subclasses override this to add their own settings, and
        // the static map holds one per concrete class. The date pattern has no time zone.
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return builder.create();
    }

    /**
     * Get json for instance
     *
     * @return the object json
     */
    public String getJson() {
        return getGson().toJson(this);
    }

    /**
     * Get json tree for instance
     *
     * @return the object as a json element
     */
    public JsonElement getJsonTree() {

        return getGson().toJsonTree(this);
    }

    /**
     * Does nothing as default. Must be overridden in every specific
     * implementation.
     *
     * @throws ValidationException
     */
    @Override
    public void validate()
            throws ValidationException {
    }

    /**
     * Get the sharding key for this message instance
     *
     * @return default null (no sharding key)
     */
    @Override
    public Long getShardingKey() {
        return null;
    }

    @Override
    public String toString() {
        // Output looks like Foo({...}). equals and hashCode depend on this exact string.
        return String.format("%s(%s)", getClass().getSimpleName(), getJson());
    }

    /**
     *
     * @param obj
     * @return true if obj is the same message
     */
    @Override
    public boolean equals(Object obj) {
        //  hash code is cheaper than string... check for equals method in subclasses before using this.
        if (obj == null) {
            return false;
        }
        // Compares the class simple name plus the JSON, so two objects match only if both render
        // identically, field order included. hashCode uses the same string, which keeps the two
        // consistent.
        return this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    public static void init() {

        // Rescans only the protocol package and overwrites entries made by the static scan. Each
        // concrete class needs an accessible no-argument constructor.
        FastClasspathScanner fcs = new FastClasspathScanner("no.fenreza.cloud.protocol");
        ScanResult sr = fcs.scan();
        for (String messageClass : sr.getNamesOfSubclassesOf(ProtocolMessage.class)) {
            try {
                Class<?> clazz = Class.forName(messageClass);
                // Abstract classes cannot be instantiated, so they are skipped.
                if (Modifier.isAbstract(clazz.getModifiers())) {
                    continue;
                }
                ProtocolMessage p = (ProtocolMessage) clazz.newInstance();
                gsonMap.put(clazz, p.getGson());
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                // Failures are only printed. The class stays out of the map, and fromJson for it
                // then throws NullPointerException.
                System.out.println("Failed to instantiate class for ProtocolMessage Gson map: " + messageClass);
                e.printStackTrace();
            }
        }
		// Fall back to known message classes when the scan found none
		if (gsonMap.isEmpty()) {
			// Reached only when neither scan registered any class.
			createProtocolClass("no.fenreza.cloud.protocol.web.CommandResponseMessage");
			createProtocolClass("no.fenreza.cloud.protocol.web.NotificationResponseMessage");
		}
    }

	private static void createProtocolClass(String messageClass) {
		ProtocolMessage p = null;
		try {
			Class<?> clazz = Class.forName(messageClass);
			p = (ProtocolMessage) clazz.newInstance();
			gsonMap.put(clazz, p.getGson());
		} catch (Exception e) {
			System.out.println("Failed to instantiate class for ProtocolMessage Gson map: " + messageClass);
			e.printStackTrace();
		}
	}

	private static final Map<Class<?>, Gson> gsonMap;
    static {
        // Runs at class load, before any static method, so init and getGson always see a map even
        // though it is declared below them.
        gsonMap = new HashMap<>();
        FastClasspathScanner fcs = new FastClasspathScanner("no.fenreza");
        ScanResult sr = fcs.scan();
        for (String messageClass : sr.getNamesOfSubclassesOf(ProtocolMessage.class)) {
            try {
                Class<?> clazz = Class.forName(messageClass);
                if (Modifier.isAbstract(clazz.getModifiers())) {
                    continue;
                }
                ProtocolMessage p = (ProtocolMessage) clazz.newInstance();
                gsonMap.put(clazz, p.getGson());
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                System.out.println("Failed to instantiate class for ProtocolMessage Gson map: " + messageClass);
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param cls
     * @return the gson instance registered for the given class. 
     */
    public static Gson getGson(Class<?> cls) {
        // Looks up the exact class only; a class that is not registered returns null.
        return gsonMap.get(cls);
    }

    /**
     *
     * @param <T>
     * @param cls
     * @param json
     * @return the parsed object of type cls 
     */
    public static <T extends Object> T fromJson(Class<T> cls, JsonElement json) {
        return getGson(cls).fromJson(json, cls);
    }

    /**
     *
     * @param <T>
     * @param cls
     * @param json
     * @return the parsed object of type cls 
     */
    public static <T extends Object> T fromJson(Class<T> cls, String json) {
        return getGson(cls).fromJson(json, cls);
    }

}
