/*
 * Stores a user group in USER_GROUP using property access, since @Id sits on getId. The owning
 * customer and the member users both cascade PERSIST and MERGE. As a result, saving or merging a
 * group also saves or merges the customer and users reachable from it. The access restriction is
 * embedded, so its values are stored as columns of the same table.
 */
package no.fenreza.findit.domain;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

@Entity
@Table(name = "USER_GROUP")
public class UserGroupImpl implements UserGroup {

	private Long id;
	private String resourceId;
	private String name;
	private String description;
    private Customer owner;
	private Long version;
    /**
     * Starts as an empty set, so a new group can take members before any setter is called.
     */
    private Set<FinditUser> users = new HashSet<>();
    private AccessRestriction accessRestriction;

	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

    @Override
    public String getResourceId() {
        // When unset, a WEB application gets a random UUID on the first call, which is then
        // kept in the field. Under property access
        // the provider persists whichever value the getter returns at flush. Other application
        // types get null.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    @Override
	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

    /**
     * Embedded: the restriction has no table or identity of its own, and its properties are stored
     * in USER_GROUP rows.
     */
    @Override
    @Embedded
    public AccessRestriction getAccessRestriction() {
        return accessRestriction;
    }

    public void setAccessRestriction(AccessRestriction accessRestriction) {
        this.accessRestriction = accessRestriction;
    }

	/**
	 * TEXT column, so long descriptions are not cut to the default string length.
	 */
	@Override
	@Column(columnDefinition = "TEXT")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    @Override
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, targetEntity = CustomerImpl.class)
    public Customer getOwner() {
        return owner;
    }

    public void setOwner(Customer owner) {
        this.owner = owner;
    }

	/**
	 * Members live in the USER_IN_USER_GROUP join table. This side has no mappedBy, so it owns the
	 * association, and changes to this set are what the provider writes to that table.
	 */
	@Override
    @ManyToMany(targetEntity = FinditUserImpl.class,
                cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    @JoinTable(name = "USER_IN_USER_GROUP",
               joinColumns = @JoinColumn(name = "USER_ID"),
               inverseJoinColumns = @JoinColumn(name = "USER_GROUP_ID"))
	public Set<FinditUser> getUsers() {
		return users;
	}

	public void setUsers(Set<FinditUser> users) {
		this.users = users;
	}
}
