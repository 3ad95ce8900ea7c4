/*
 * Lists three tracking modes, each holding a message key for its label text.
 */
package no.fenreza.findit.domain;

public enum Tracking {

    NEVER("findit.label.asset.tracking.never"),
    MANUAL("findit.label.asset.tracking.manual"),
    ALWAYS("findit.label.asset.tracking.always");

	private String messageKey;


    Tracking(String messageKey) {
		this.messageKey = messageKey;
    }

    public String getMessageKey() {
		return messageKey;
	}
}
