/*
 * Lists the domain object types, each paired with a camelCase type code, and maps codes back to
 * constants by a case-insensitive scan.
 */
package no.fenreza.cloud.protocol;

/**
 * 
 * The type of the domain objects.
 */
public enum DomainObjectType {

    /**
     * Each code is the camelCase form of its constant name, and these codes are the strings
     * fromTypeCode accepts.
     */
    ASSET("asset"),
    TRACK("track"),
    PROPERTY_TYPE("propertyType"),
    ALARM("alarm"),
    ZONE("zone"), 
    LOCATION("location"),
    SENSOR_DEVICE("sensorDevice"),
    CUSTOMER("customer"), 
    RULE("rule"),
    USER("user"),
    ZONE_TYPE("zoneType"),
    GROUP("group"),
    TAG("tag"),
    USER_GROUP("userGroup"),
    LIST("list"),
    TYPE("type"),

    BEACON("beacon"),
    BUNDLE("bundle"),
    COMMENT("comment"),
    SAVED_SEARCH("savedSearch"),
    DEVICE_CONFIGURATION("deviceConfiguration"),
    ADDRESS("address"),
    LOG("log"),
    EVENT("event"),
    DEVICE_COMMAND("deviceCommand"),
    DEVICE_SUBSCRIPTION("deviceSubscription"),

    TEMPLATE("template"),
    DOCUMENT("document"),
    CONTACT_LIST("contactList"),
    
    CUSTOMER_GROUP("customerGroup"),
    ROLE("role"),
    SERVICE_PROVIDER("serviceProvider");
    
    
    private final String typeCode;

    private DomainObjectType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

    /**
     * Scans all 32 constants in declaration order. The codes are distinct even ignoring case, so
     * at most one matches; for example "SENSORDEVICE" returns SENSOR_DEVICE. Unknown codes and
     * null both return null, because equalsIgnoreCase is false for a null argument.
     */
    public static DomainObjectType fromTypeCode(String typeCode) {
        for (DomainObjectType dot : values()) {
            if (dot.typeCode.equalsIgnoreCase(typeCode)) {
                return dot;
            }
        }
        return null;
    }
}
