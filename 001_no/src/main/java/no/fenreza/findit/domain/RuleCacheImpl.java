/*
 * Maps one stored rule set per row: the rule text, a compiled byte form and the time it was last
 * modified, under one owning customer. The @ManyToOne mapping lets several rows share an owner;
 * the mapping itself does not keep it to one per customer.
 */
package no.fenreza.findit.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * JPA entity on table RULE_CACHE: the compiled rules of one customer (column owner_id, which the
 * bulk delete of its DAO names).
 */
@Entity
@Table(name = "RULE_CACHE")
public class RuleCacheImpl implements RuleCache {

    private Long id;
    private Date lastModified;
    private Customer owner;
    /**
     * getCache hands out this very array, so a caller that changes its bytes changes the entity's
     * state.
     */
    private byte[] cache;
    private String rules;

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    @ManyToOne(targetEntity = CustomerImpl.class)
    @Override
    public Customer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @Override
    public byte[] getCache() {
        return cache;
    }

    @Override
    public void setCache(byte[] cache) {
        this.cache = cache;
    }

    @Column(columnDefinition = "TEXT")
    @Override
    public String getRules() {
        return rules;
    }

    @Override
    public void setRules(String rules) {
        this.rules = rules;
    }
}
