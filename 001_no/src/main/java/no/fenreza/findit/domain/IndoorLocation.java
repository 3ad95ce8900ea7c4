/*
 * Describes an indoor location owned by a customer, with a name, path, description, version,
 * structure type, shape, geographic reference and transformation, each exposed as a getter and
 * setter pair.
 */
package no.fenreza.findit.domain;

public interface IndoorLocation {

    Long getId();

    void setId(Long id);

    String getResourceId();

    void setResourceId(String resourceId);

    Customer getOwner();

    void setOwner(Customer owner);

    String getName();

    void setName(String name);

    String getPath();

    void setPath(String path);

    String getDescription();

    void setDescription(String description);

    Long getVersion();

    void setVersion(Long version);

    String getStructureType();

    void setStructureType(String type);

    String getShape();

    void setShape(String shape);

    String getGeoRef();

    void setGeoRef(String outdoorRef);

    String getLocationId();

    void setLocationId(String locationId);

    String getTransformation();

    void setTransformation(String transformation);

    /**
     * The parent is referenced by its location id string rather than by an IndoorLocation object.
     */
    String getParentLocationId();
    void setParentLocationId(String parentLocationId);
}
