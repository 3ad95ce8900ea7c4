/*
 * Runs commands and wraps any failure in a CommandException. Plain commands simply execute. A
 * data-access command runs inside a Hibernate transaction begun through HibernateUtil. It first
 * receives the DAO factory and domain factory, and is committed on success or rolled back on any
 * exception.
 */
package no.fenreza.findit.cmd.hibernate;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.cmd.Command;
import no.fenreza.findit.cmd.CommandException;
import no.fenreza.findit.cmd.CommandHandler;
import no.fenreza.findit.cmd.DataAccessCommand;
import no.fenreza.findit.dao.DAOFactory;
import no.fenreza.findit.domain.DomainFactory;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandHandlerImpl implements CommandHandler
{
    protected static final Logger LOG = LoggerFactory.getLogger(CommandHandlerImpl.class);
    
    private DAOFactory daoFactory;
    private DomainFactory objFactory;

    public void setDAOFactory(DAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    public DAOFactory getDAOFactory() {
        // Created lazily as the Hibernate factory, so the handler works without setDAOFactory
        // being called.
        if(daoFactory == null) {
            daoFactory = DAOFactory.instance(DAOFactory.HIBERNATE);    
        }
        return daoFactory;        
    }

    public void setOBJFactory(DomainFactory objFactory) {
        this.objFactory = objFactory;
    }

    /**
     * Overloads are chosen by the declared type at compile time, so a DataAccessCommand passed as
     * a Command runs here without a transaction.
     */
    public Command executeCommand(Command c) throws CommandException {
        try {
            c.execute();
        } catch(Exception ex) {
            throw new CommandException(ex);
        }
        return c;
    }

    public Session getSession() {
        return HibernateUtil.getSessionFactory().getCurrentSession();
    }

    public DataAccessCommand executeCommand(DataAccessCommand c) throws CommandException
    {

        // begin a new transaction
        Transaction t = null;
        try {
            t = HibernateUtil.beginTransaction("<CMDHANDLER=" + c.getClass() + ">");

            // make sure the command has DAOfactory
            c.setDAOFactory(getDAOFactory());
            // Passed as is, so it stays null unless setOBJFactory was called.
            c.setOBJFactory(objFactory);

            c.execute();

            if(t != null) {
                HibernateUtil.commit();
            }

        } catch(Exception ex) {
            if(LOG.isDebugEnabled()) LOG.debug("Command fail, transaction rollback " + t);
            // The exception is logged at error level, but only when debug logging is enabled.
            if(LOG.isDebugEnabled()) LOG.error("Exception", ex);
            HibernateUtil.rollback();
            throw new CommandException(ex);
        }
        return c;
    }

}
