/*
 * Records a named statistics state and its value for an object. validate() runs the inherited
 * checks, then requires objectId and a non-empty state name and value, failing on the first one
 * missing.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class RegisterStaticticsStateMsg extends ActionsMessage {

    public Long objectId;
    public String statisticsStateName;
    public String statisticsStateValue;

    public RegisterStaticticsStateMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public RegisterStaticticsStateMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (objectId == null) throw new ValidationException("objectId cannot be null");
        if (statisticsStateName == null || statisticsStateName.isEmpty())
            throw new ValidationException("listName cannot be null or empty");
        // The value gets the same zero-length test as the name, so a state cannot be registered
        // without a value.
        if (statisticsStateValue == null || statisticsStateValue.isEmpty())
            throw new ValidationException("listName cannot be null or empty");
    }
}
