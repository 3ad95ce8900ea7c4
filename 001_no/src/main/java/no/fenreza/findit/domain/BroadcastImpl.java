package no.fenreza.findit.domain;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * JPA entity on table BROADCAST: a message in one language, switched on or off by active.
 */
@Entity
@Table(name = "BROADCAST")
public class BroadcastImpl implements Broadcast {

    private Long id;
    private String resourceId;
    private String language;
    private String message;
    private Date created;
    private Boolean active;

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
        // Same rule as the other entities: in the WEB application a null id gets a random UUID, kept from then on.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ?
                (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public void setLanguage(String language) {
        this.language = language;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public Boolean getActive() {
        return active;
    }

    @Override
    public void setActive(Boolean active) {
        this.active = active;
    }
}
