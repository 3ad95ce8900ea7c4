/*
 * JPA entity for a join row linking one BaseUser to one BaseUserGroup, so a user can sit in many
 * groups and a group can hold many users through separate rows. Nothing here stops two rows for
 * the same pair, and without equals or hashCode instances compare by identity.
 */
package no.fenreza.security.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
@javax.persistence.Table(name = "BaseUserGroupMembership")
public class BaseUserGroupMembership {

    private BaseUser user;
    private BaseUserGroup group;
    private Long id;

    public BaseUserGroupMembership() {
    }
    
    /**
     * The id stays null until JPA persists the row and assigns a generated value.
     */
    public BaseUserGroupMembership(BaseUser user, BaseUserGroup group) {
        this.user = user;
        this.group = group;
    }

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @ManyToOne(targetEntity = BaseUser.class)
    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    @ManyToOne(targetEntity = BaseUserGroup.class)
    public BaseUserGroup getGroup() {
        return group;
    }

    public void setGroup(BaseUserGroup group) {
        this.group = group;
    }
}
