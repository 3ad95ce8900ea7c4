/*
 * Registers one occurrence of a named statistic for an object. validate() requires the inherited
 * checks, a non-null objectId and a statisticsName that is neither null nor empty.
 */
package no.fenreza.cloud.protocol.actions;

import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class RegisterStatisticsEventMsg extends ActionsMessage {

    public Long objectId;
    public String statisticsName;

    public RegisterStatisticsEventMsg(Long customerId) {
        super(customerId);
    }

    @SuppressWarnings("unused")
    public RegisterStatisticsEventMsg() {
    }

    @Override
    public void validate() throws ValidationException {
        super.validate();
        if (objectId == null) throw new ValidationException("objectId cannot be null");
        if (statisticsName == null || statisticsName.isEmpty())
            throw new ValidationException("listName cannot be null or empty");
    }
}
