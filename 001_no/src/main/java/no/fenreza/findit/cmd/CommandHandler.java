package no.fenreza.findit.cmd;

/**
 * Interface that all command handlers must implement to be able to handle and
 * execute commands
 *
 */
public interface CommandHandler {
    
    public Command executeCommand(Command cmd) throws CommandException;

    /**
     * This overload is picked at compile time when the argument's static type is
     * DataAccessCommand.
     */
    public DataAccessCommand executeCommand(DataAccessCommand cmd) throws CommandException;
}
