/*
 * Describes one outgoing SMS: the number, the text, an optional sender and related object,
 * delivery-report identifiers, and priceInOre, which defaults to 0.
 */
package no.fenreza.cloud.protocol.sms;

import no.fenreza.cloud.mediatorprotocol.ValidationException;
import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class SmsMessage extends ProtocolMessage {
	public Long customerId;

	public String msisdn;
	public String message;

	public MinimalDomainObject relatedObject;
	public String from;

	public String dlrIdentifier;
	public String dlrDeviceIdentifier;
	public int priceInOre = 0;


	@Override
	public String toString() {
		return "SendSms{" +
				"customerId=" + customerId +
				", msisdn=" + msisdn +
				", message=" + message +
				", relatedObject=" + relatedObject +
				", from=" + from +
				", dlrIdentifier=" + dlrIdentifier +
				", dlrDeviceIdentifier=" + dlrDeviceIdentifier +
				", priceInOre=" + priceInOre +
				'}';
	}

	@Override
	public void validate() throws ValidationException {
		// Only msisdn and message are required, and the check stops at the first one missing, so a
		// message missing both reports the number. Empty strings pass.
		if (msisdn == null) {
			throw new ValidationException("Missing number to send to");
		}
		if (message == null) {
			throw new ValidationException("SMS message is null");
		}
	}
}
