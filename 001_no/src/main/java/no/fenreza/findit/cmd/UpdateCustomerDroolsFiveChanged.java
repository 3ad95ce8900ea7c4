/*
 * Updates a customer's rule-engine bookkeeping through the customer DAO. Each constructor fixes a
 * Flag that decides which DAO call execute makes and which fields it fills. The (Flag, Long) form
 * allows only REBUILD or DATA_CHANGED. The other constructors set DATA_READ,
 * CHANGE_RULE_ENGINE_STATUS or REBUILD_COMPLETE themselves, together with the extra values those
 * calls need.
 */
package no.fenreza.findit.cmd;

import java.util.Date;

import no.fenreza.findit.dao.CustomerDAO;

public class UpdateCustomerDroolsFiveChanged extends DataAccessCommand {
    private Long customerId;
    private Flag flag;
    private Date droolsFiveChanged;
    private Long numRules;
    private Long ruleCacheVersion;
    private String newStatus;

    public enum Flag {
        REBUILD,
        REBUILD_COMPLETE,
        DATA_CHANGED,
        DATA_READ,
        CHANGE_RULE_ENGINE_STATUS;
    }

    public UpdateCustomerDroolsFiveChanged(Flag flag, Long customerId) {
        // Any other flag needs fields this constructor cannot fill, so it is rejected here rather
        // than failing later in execute.
        if(!flag.equals(Flag.REBUILD) && !flag.equals(Flag.DATA_CHANGED))
            throw new RuntimeException("Incorrect number of arguments in constructor with selected flag");

        this.flag = flag;
        this.customerId = customerId;
    }

    public UpdateCustomerDroolsFiveChanged(Long customerId, Date droolsFiveChanged) {
        this.flag = Flag.DATA_READ;
        this.customerId = customerId;
        this.droolsFiveChanged = droolsFiveChanged;
    }

    /**
     * This overload and the (Long, Date) one differ only in their second parameter type, so
     * passing a null literal needs a cast to choose between them.
     */
    public UpdateCustomerDroolsFiveChanged(Long customerId, String newStatus) {
        this.flag = Flag.CHANGE_RULE_ENGINE_STATUS;
        this.customerId = customerId;
        this.newStatus = newStatus;
    }

    public UpdateCustomerDroolsFiveChanged(Long customerId, Date droolsFiveChanged, Long numRules, Long ruleCacheVersion) {
        this.flag = Flag.REBUILD_COMPLETE;
        this.customerId = customerId;
        this.droolsFiveChanged = droolsFiveChanged;
        this.numRules = numRules;
        this.ruleCacheVersion = ruleCacheVersion;
    }

    public void execute() throws CommandException {
        CustomerDAO d = daoFactory.getCustomerDAO();

        switch (flag) {
            case REBUILD:
                d.droolsFiveRebuild(customerId);
                break;
            case DATA_CHANGED:
                d.droolsFiveDataChanged(customerId);
                break;
            case REBUILD_COMPLETE:
                d.droolsFiveRebuildComplete(customerId, droolsFiveChanged, numRules, ruleCacheVersion);
                break;
            case DATA_READ:
                d.droolsFiveDataRead(customerId, droolsFiveChanged);
                break;
            case CHANGE_RULE_ENGINE_STATUS:
                d.setRuleEngineStatus(customerId, newStatus);
                break;
            // Not reached while every constructor sets one of the five flags.
            default:
                break;
        }
    }
}
