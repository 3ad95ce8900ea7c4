/*
 * Describes an outgoing HTTP request: destination, method, optional body, headers and timeout.
 * validate() runs the inherited checks and then only requires a non-empty url, so method, payload,
 * headers and timeout may all be null.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Map;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

/**
 * Generic HTTP send out mechanism for integration
 */
public class SendHttpRequestMsg extends ActionsMessage {

    public String url;        // Destination
    public String method;
    public String payload;   // Optional message content
    public Map<String, String> headers; // Optional headers

    // Optional timeout
    public Integer timeout;

    public SendHttpRequestMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public SendHttpRequestMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();

        if (url == null || url.isEmpty())
            throw new ValidationException("url cannot be null or empty");
    }
}
