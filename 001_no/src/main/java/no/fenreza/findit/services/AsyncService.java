package no.fenreza.findit.services;

/**
 * Tasks run on another thread. Callers get no result back, and exceptions thrown by a task are not
 * returned to them.
 */
public interface AsyncService {

    /**
     * Executes a Runnable task asynchronously.
     * @param runnable The task
     */
    void execute(Runnable runnable);

    /**
     * Executes a Runnable task asynchronously, if it does not already exist
     * in the queue.
     * @param runnable The task
     */
    void executeUnique(Runnable runnable);

    /**
     * Attempts to quickly finish tasks before shutting down the system.
     *
     * @throws InterruptedException if the current thread is interrupted
     */
    void shutdown() throws InterruptedException;

}
