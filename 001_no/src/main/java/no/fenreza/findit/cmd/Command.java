package no.fenreza.findit.cmd;

/**
 * Simple (generic) interface for commands. The intention is that client code
 * asks  a command handler
 * ({@link no.fenreza.findit.cmd.CommandHandler}) to execute. This will in turn
 * call the execute method of the command.
 *
 */
public interface Command {
   
    /**
     * Runs the command. Results are read afterwards from the command's own getters.
     */
    public void execute() throws CommandException;
}
