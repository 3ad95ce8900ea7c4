/*
 * Read-only view of one change entry: its action, time, target, customer and id.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface Changelog {
    String getAction();

    Date getChanged();

    Long getWhatId();

    String getWhat();

    Customer getCustomer();

    Long getId();
}
