package no.fenreza.findit.util;

/**
 * A light reference to a domain object: its class, id, resource id and name, as the activity log
 * and the JSON converters record it without loading the object itself.
 */
public class TinyDomainObject {

    private final Class<?> type;
    private final Long id;
    private final String resourceId;
    private final String name;

    public TinyDomainObject(Class<?> type, Long id, String resourceId, String name) {
        this.type = type;
        this.id = id;
        this.resourceId = resourceId;
        this.name = name;
    }

    public Class<?> getType() {
        return type;
    }

    /**
     * The short type name of DomainClassTypeName, such as "user" or "sensorDevice".
     */
    public String getTypeString() {
        return DomainClassTypeName.getTypeString(type);
    }

    public Long getId() {
        return id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

}
