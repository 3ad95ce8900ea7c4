/*
 * Common base for identified entities with id, resourceId and name, and it offers both a
 * no-argument constructor and a full one.
 */
package no.fenreza.cloud.api.event;

public class DomainObject implements Data {

  public Long id;
  public String resourceId;
  public String name;

  public DomainObject() {

  }

  public DomainObject(Long id, String resourceId, String name) {
    this.id = id;
    this.resourceId = resourceId;
    this.name = name;
  }
}
