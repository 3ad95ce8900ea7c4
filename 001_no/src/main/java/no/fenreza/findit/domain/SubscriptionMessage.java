/*
 * Declares the accessors of a message sent for a subscription: the subscription, customer and
 * message ids, a payload with its content type, creation and timestamp dates, and delivery state.
 * That state is a delivered flag and a failed flag, each with its own time, plus a delivery data
 * string.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface SubscriptionMessage {

    Date getTimestamp();

    void setTimestamp(Date timestamp);

    Date getCreated();

    void setCreated(Date date);

    String getSubscriptionId();

    void setSubscriptionId(String subscriptionId);

    String getData();

    void setData(String data);

    String getDataContentType();

    void setDataContentType(String dataType);

    Long getCustomerId();

    void setCustomerId(Long customerId);

    String getMessageId();

    void setMessageId(String messageId);

    Boolean getDelivered();

    void setDelivered(Boolean delivered);

    Boolean getFailed();

    void setFailed(Boolean failed);

    String getDeliveryData();

    void setDeliveryData(String deliveryData);

    Date getDeliveredAt();

    void setDeliveredAt(Date deliveredAt);

    Date getFailedAt();

    void setFailedAt(Date failedAt);

}
