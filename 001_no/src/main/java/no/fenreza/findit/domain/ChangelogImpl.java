package no.fenreza.findit.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * JPA entity on table CHANGELOG: one change (action) of an object (what, whatId) of a customer at
 * the time changed. The setters are there for the mapping only; Changelog itself is read-only.
 */
@Entity
@Table(name = "CHANGELOG")
public class ChangelogImpl implements Changelog {

    private Long id;
    private String action;
    private Date changed;
    private Long whatId;
    private String what;
    private Customer customer;

    @Id
    @GeneratedValue
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public Date getChanged() {
        return changed;
    }

    public void setChanged(Date changed) {
        this.changed = changed;
    }

    @Override
    public Long getWhatId() {
        return whatId;
    }

    public void setWhatId(Long whatId) {
        this.whatId = whatId;
    }

    @Override
    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    @ManyToOne(targetEntity = CustomerImpl.class)
    @Override
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
