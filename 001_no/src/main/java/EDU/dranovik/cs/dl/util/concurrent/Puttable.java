package EDU.dranovik.cs.dl.util.concurrent;

/**
 * The put side of a Channel.
 */
public interface Puttable {

  void put(Object item) throws InterruptedException;

  boolean offer(Object item, long msecs) throws InterruptedException;
}
