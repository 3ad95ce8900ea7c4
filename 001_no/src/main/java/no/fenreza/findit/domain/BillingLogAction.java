/*
 * Lists the billing event kinds, each paired with a message key string; fromMessageKey maps a key,
 * or the tail of one, back to its constant.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

public enum BillingLogAction implements Serializable {
    NONE("log.billing.action.none"), RECEIVE("log.billing.action.receive_message"), SEND_SMS("log.billing.action.send_sms"), SEND_EMAIL("log.billing.action.send_email"), START_DEVICE("log.billing.action.start_device"), STOP_DEVICE("log.billing.action.stop_device"), USER_COUNT("log.billing.action.user_count"), BEACON_COUNT("log.billing.action.beacon_count"), LOCATION_COUNT("log.billing.action.location_count"), ASSET_COUNT("log.billing.action.asset_count"), CUSTOMER_COUNT("log.billing.action.customer_count"), DEVICE_COUNT("log.billing.action.device_count"), DEVICE_TYPE_COUNT("log.billing.action.device_type_count"), TAG_COUNT("log.billing.action.tag_count"), SELECT_MAP_PROVIDER("log.billing.action.select_map_provider"), SELECT_DOMAIN("log.billing.action.select_map_provider"), SELECT_CSS("log.billing.action.select_css"), SELECT_FEATURES("log.billing.action.select_features");

    private String messageKey;

    BillingLogAction(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Returns the first constant in declaration order whose key ends with s, so a full key or just
     * its tail works: "select_css" gives SELECT_CSS, while "count" gives USER_COUNT. With no match
     * the result is null.
     */
    public static BillingLogAction fromMessageKey(String s) {
        for (BillingLogAction bla : BillingLogAction.values()) {
            if (bla.getMessageKey().endsWith(s)) {
                return bla;
            }
        }
        return null;
    }
}
