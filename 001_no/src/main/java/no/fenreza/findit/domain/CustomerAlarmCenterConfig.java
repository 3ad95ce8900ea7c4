/*
 * Contract linking a customer to an alarm-center customer, both typed as CustomerImpl rather than
 * Customer. It carries minimum and maximum levels, a connection id, creation, response and
 * revocation dates, and approval, active and sharing flags.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface CustomerAlarmCenterConfig {
    public Long getId();

    public Long getMinimumLevel();

    public void setMinimumLevel(Long level);

    public Long getMaximumLevel();

    public void setMaximumLevel(Long level);

    public CustomerImpl getAlarmCenter();

    public void setAlarmCenter(CustomerImpl alarmCenter);

    public CustomerImpl getCustomer();

    public void setCustomer(CustomerImpl customer);

    public String getAlarmCentreConnectionId();

    public void setAlarmCentreConnectionId(String connection);

    public Date getCreated();

    public void setCreated(Date created);

    public Boolean getApprovedByAlarmCenter();

    public void setApprovedByAlarmCenter(Boolean approved);

    public Date getResponded();

    public void setResponded(Date responded);


    public Boolean getSendViaAlarmCentreConnection();

    public void setSendViaAlarmCentreConnection(Boolean via);

    public Boolean getActive();

    public void setActive(Boolean active);

    public Date getRevoked();

    public void setRevoked(Date revokeTime);

    /**
     * Read-only here because no setter is declared, unlike most of the other flags in this
     * interface.
     */
    Boolean getAcknowledgeAlarmsHandledByConnection();

    Boolean getShareContent();

    void setShareContent(Boolean share);
}
