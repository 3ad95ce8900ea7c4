package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.DAOFactory;
import no.fenreza.findit.domain.DomainFactory;

/**
 * Abstract superclass for all data access commands ({@link no.fenreza.findit.cmd.Command}s that need to interact with the database/datastore.
 * Defines methods for injecting the derired access object factory and object creation factory
 *
 */
public abstract class DataAccessCommand implements Command {

    /**
     * Access object factory (data access layer) - to be injected by executing
     * command handler.
     */
    protected DAOFactory daoFactory;
    /**
     * Entity creation (domain objects) factory.
     */
    protected DomainFactory objFactory;

    /**
     * Both factories stay null until set. Subclasses dereference daoFactory in execute.
     */
    public DataAccessCommand() {
    }

    /**
     * Lets a nested command reuse its parent's factories. A null parent leaves them unset.
     */
    public DataAccessCommand(DataAccessCommand parent) {
        if (parent != null) {
            this.daoFactory = parent.daoFactory;
            this.objFactory = parent.objFactory;
        }
    }

    /**
     * Must be called before execute, normally by the executing command handler.
     */
    public void setDAOFactory(DAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    public void setOBJFactory(DomainFactory objFactory) {
        this.objFactory = objFactory;
    }
}
