package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import no.fenreza.findit.cfg.Environment;

/**
 * A bundle of shared objects. Its members are BundleMembershipImpl rows, and customers reach them
 * through CustomerBundleAccessImpl rows.
 */
@Entity
@Table(name = "BUNDLE")
public class BundleImpl implements Bundle, Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String resourceId;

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
        // WEB gets a random UUID on the first call, which is then kept, other applications null.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
