package no.fenreza.security.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Security framework entity. Only HibernateUtil names it, so it maps just its id.
 */
@Entity
@javax.persistence.Table(name = "Permission")
public class Permission {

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
