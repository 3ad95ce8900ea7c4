/*
 * Declares customer persistence plus updates, keyed by customer id, that record rule engine
 * rebuild and data-change state. That state includes timestamps, a rule count, a cache version and
 * a status string.
 */
package no.fenreza.findit.dao;

import java.util.Date;

import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface CustomerDAO extends GenericDAO<CustomerImpl, Long> {

    void droolsFiveRebuild(Long customerId);

    void droolsFiveRebuildComplete(Long customerId, Date droolsFiveChanged, Long numRules, Long ruleCacheVersion);

    void droolsFiveDataChanged(Long customerId);

    void droolsFiveDataRead(Long customerId, Date dataRead);

    void setRuleEngineStatus(Long customerId, String status);

}
