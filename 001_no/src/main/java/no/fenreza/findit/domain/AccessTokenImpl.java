/*
 * JPA entity mapped to ACCESS_TOKEN, with property access because the mapping annotations sit on
 * the getters. The id is generated by the provider on insert. The command is stored in a TEXT
 * column, so its length is not bounded by a plain string column. The user is a many-to-one link
 * whose concrete target is FinditUserImpl.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A key that lets its user run one command until the expiration date. The user column comes out as
 * user_id, which AccessTokenDAOHibernate.deleteAllByUser names.
 */
@Entity
@Table(name = "ACCESS_TOKEN")
public class AccessTokenImpl implements AccessToken, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Null until the entity is persisted and the generated value is assigned.
     */
    private Long id;
    private String key;
    /**
     * Only stored here; nothing in this class compares it with the current time.
     */
    private Date expiration;
    private String command;
    private FinditUser user;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public Date getExpiration() {
        return expiration;
    }

    @Override
    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    @Override
    @Column(columnDefinition = "TEXT")
    public String getCommand() {
        return command;
    }

    @Override
    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    @ManyToOne(targetEntity = FinditUserImpl.class)
    public FinditUser getUser() {
        return user;
    }

    @Override
    public void setUser(FinditUser user) {
        this.user = user;
    }
}
