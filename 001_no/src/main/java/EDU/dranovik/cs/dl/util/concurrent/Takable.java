package EDU.dranovik.cs.dl.util.concurrent;

/**
 * The take side of a Channel.
 */
public interface Takable {

  Object take() throws InterruptedException;

  Object poll(long msecs) throws InterruptedException;
}
