package no.fenreza.security.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A stored class name, so that roles and relations can name the class of their owner and object
 * by reference. ClassNameDAO looks it up by name.
 */
@Entity
@javax.persistence.Table(name = "ClassName")
public class ClassName {

    private Long id;
    private String name;

    /**
     * JPA needs a no-argument constructor to load rows.
     */
    public ClassName() {
    }

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
