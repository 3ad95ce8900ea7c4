package no.fenreza.findit.services;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide singleton obtained through getInstance. It has a private constructor, and clone is
 * blocked. It keeps two separate pools, so unique tasks never wait behind plain ones.
 */
public class AsyncServiceImpl implements AsyncService {

    protected static final Logger LOG = LoggerFactory.getLogger(AsyncServiceImpl.class);

    private static AsyncServiceImpl instance = null;

    /**
     * Async execution
     */
    private ThreadPoolExecutor asyncExecutorService = null;
    private int poolSize = 2;
    private int maxPoolSize = 5;
    private long keepAliveTime = 30L;
    /**
     * A ThreadPoolExecutor adds threads beyond the core size only when its queue is full. With 2
     * core threads, 10 queue slots and 5 maximum threads, it holds at most 15 tasks. The 16th
     * throws RejectedExecutionException from execute.
     */
    private final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(10);

    /**
     * Unique Async execution
     */
    private ThreadPoolExecutor uniqueAsyncExecutorService = null;
    private int uniquePoolSize = 2;
    private int uniqueMaxPoolSize = 5;
    private long uniqueKeepAliveTime = 60L;
    /**
     * The larger queue lets 5 running plus 1000 queued, or 1005 tasks, be held before execute
     * rejects one.
     */
    private final ArrayBlockingQueue<Runnable> uniqueQueue = new ArrayBlockingQueue<Runnable>(1000);

    @Override
    public void execute(final Runnable runnable) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Running task async: " + runnable.toString());
        }
        asyncExecutorService.execute(runnable);
    }

    /**
     * Synchronized so that the duplicate check and the submit happen together with respect to
     * other executeUnique calls. Worker threads still take from the queue meanwhile.
     */
    @Override
    public synchronized void executeUnique(final Runnable runnable) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Running unique task async: " + runnable.toString());
        }

        boolean foundInQueue = false;
        // Only tasks still waiting in the queue are compared; running ones are not. The match is
        // by hashCode alone. Runnables that keep Object's hashCode are never treated as
        // duplicates, and distinct tasks with equal hashes are dropped.
        if (uniqueQueue.size() > 0) {
            final int hashcode = runnable.hashCode();
            Runnable r;
            Iterator<Runnable> i = uniqueQueue.iterator();
            while (i.hasNext()) {
                r = i.next();
                if (r.hashCode() == hashcode) {
                    foundInQueue = true;
                    break;
                }
            }
        }

        if (!foundInQueue) {
            uniqueAsyncExecutorService.execute(runnable);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Runnable exists in queue, skipping: " + runnable.toString());
            }
        }
    }

    @Override
    public void shutdown() throws InterruptedException {
        // Both pools stop accepting tasks before either wait begins.
        asyncExecutorService.shutdown();
        uniqueAsyncExecutorService.shutdown();

        //wait briefly for running tasks to finish
        asyncExecutorService.awaitTermination(3, TimeUnit.SECONDS);
        // Each wait lasts up to 3 seconds, so this returns within about 6 seconds. It returns even
        // if tasks are still running.
        uniqueAsyncExecutorService.awaitTermination(3, TimeUnit.SECONDS);
    }

    private AsyncServiceImpl() {
        asyncExecutorService = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
        uniqueAsyncExecutorService = new ThreadPoolExecutor(uniquePoolSize, uniqueMaxPoolSize, uniqueKeepAliveTime, TimeUnit.SECONDS, uniqueQueue);
    }

    /**
     * Synchronized lazy creation. The first call builds both pools.
     */
    public static synchronized AsyncServiceImpl getInstance() {
        if (instance == null) {
            instance = new AsyncServiceImpl();
        }
        return instance;
    }

    /**
     * Throwing here keeps a second instance from being made by cloning.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

}
