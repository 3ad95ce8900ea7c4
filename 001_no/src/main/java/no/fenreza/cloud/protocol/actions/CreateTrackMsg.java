package no.fenreza.cloud.protocol.actions;

/**
 * Create a track for the given asset at the given timestamp
 */
public class CreateTrackMsg extends ActionsMessage {

    public Long timestamp;
    public Long assetId;

    public CreateTrackMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public CreateTrackMsg() {
    }
}
