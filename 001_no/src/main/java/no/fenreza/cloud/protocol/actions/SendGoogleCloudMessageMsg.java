/*
 * Holds the key, project id, registration ids and string payload for a cloud push message;
 * validate() is not overridden, so these fields are not checked here.
 */
package no.fenreza.cloud.protocol.actions;

import java.util.Map;

public class SendGoogleCloudMessageMsg extends ActionsMessage {

    public String gcmApiKey;
    public String projectId;
    public String[] gcmRegistrationIds;
    public Map<String, String> gcmPayload;

    public SendGoogleCloudMessageMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public SendGoogleCloudMessageMsg() {
    }
}
