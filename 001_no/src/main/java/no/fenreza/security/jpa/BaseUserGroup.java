package no.fenreza.security.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A group of users, the target of BaseUserGroupMembership.group. Nothing reads more than its id.
 */
@Entity
@javax.persistence.Table(name = "BaseUserGroup")
public class BaseUserGroup {

    private Long id;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
