package no.fenreza.findit.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * JPA entity on table AUTHENTICATION_TICKET. Only HibernateUtil names it, so it maps just its id.
 */
@Entity
@Table(name = "AUTHENTICATION_TICKET")
public class AuthenticationTicket {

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
