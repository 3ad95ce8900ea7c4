/*
 * JPA entity for the COMMENT table. Each comment holds text written by a user and owned by a
 * customer, and is attached to another object named by a class string plus that object's id.
 * Annotations on the getters give property access, so each getter/setter pair, including getHidden
 * and getName, maps to a column or association. The user and owner associations are lazy and
 * declared not optional, so both must be set before the comment is persisted.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

@Entity
@Table(name = "COMMENT")
public class CommentImpl implements Comment {

    private Long id;
    String name;
    private String resourceId;
    private FinditUser user;
    private String commentObjectClazz;
    private Long commentObjectId;
    private Customer owner = null;
    private Date dateCreated;
    private Date dateUpdated;
    private String text;
    /**
     * Has no annotation, but under property access it is still mapped as a basic column through
     * getHidden and setHidden.
     */
    private Boolean hidden;

    @Id
    @GeneratedValue
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getResourceId() {
        // When no id is stored, the WEB application gets a random UUID that is kept for later
        // calls; any other application gets null. Other applications save nothing until setResourceId is called.
        if (resourceId == null && Environment.getApplicationType() == Environment.Application.WEB) {
            resourceId = UUID.randomUUID().toString();
        }
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * optional=false, so a comment whose user is null is rejected when persisted.
     */
    @ManyToOne(targetEntity = FinditUserImpl.class, optional = false, fetch=FetchType.LAZY)
    @Override
    public FinditUser getUser() {
        return user;
    }

    public void setUser(FinditUser user) {
        this.user = user;
    }

    @Override
    public String getCommentObjectClazz() {
        return commentObjectClazz;
    }

    public void setCommentObjectClazz(String commentObjectClazz) {
        this.commentObjectClazz = commentObjectClazz;
    }

    @Override
    public Long getCommentObjectId() {
        return commentObjectId;
    }

    public void setCommentObjectId(Long commentObjectId) {
        this.commentObjectId = commentObjectId;
    }

    /**
     * The field starts as null, so setOwner must be called before saving, or the non-optional
     * owner mapping rejects the comment.
     */
    @ManyToOne(targetEntity = CustomerImpl.class, optional = false, fetch=FetchType.LAZY)
    @Override
    public Customer getOwner() {
        return owner;
    }

    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date timeCreated) {
        this.dateCreated = timeCreated;
    }



    /**
     * A TEXT column is used so comment bodies are not limited to the provider's default string
     * column size.
     */
    @Column(columnDefinition = "TEXT")
    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public Date getDateUpdated() {
        return dateUpdated;
    }

    /**
     * Nothing in this class sets dateCreated or dateUpdated; callers must fill both in.
     */
    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }
}
