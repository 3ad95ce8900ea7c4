package no.fenreza.cloud.protocol;

/**
 * The identifying fields of a domain object, as carried in protocol messages.
 */
public class MinimalDomainObject {

    public Long id;
    public String resourceId;
    public String name;
    public DomainObjectType type;

    public MinimalDomainObject(Long id, String resourceId, String name, DomainObjectType type) {
        this.id = id;
        this.resourceId = resourceId;
        this.name = name;
        this.type = type;
    }

    public Long getId() {
        return id;
    }
}
