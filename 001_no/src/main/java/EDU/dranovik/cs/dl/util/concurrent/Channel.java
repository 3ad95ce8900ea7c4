package EDU.dranovik.cs.dl.util.concurrent;

/**
 * Channels support safe transfer of objects among threads.
 * They are like containers, except that
 * they may have waiting operations (in particular, <code>take</code>)
 * block until they are non-empty.
 * Channels need not be strictly FIFO, and need not guarantee
 * any particular orderings in the case of multiple waiting threads.
 * Additional queue-like operations (for example, <code>peek</code>)
 * are available in some channel implementations, and additional
 * characteristics (for example, boundedness) are also available in many.
 **/
public interface Channel extends Puttable, Takable {
  /**
   * Place item in channel only if it can be accepted within
   * msecs milliseconds. The time bound is interpreted in
   * a coarse-grained, best-effort fashion.
   * @param item the element to be inserted. Should be non-null.
   * @param msecs the number of milliseconds to wait. If less than
   * or equal to zero, the method does not perform any timed waits,
   * but might still require
   * access to a synchronization lock, which can contribute to
   * unpredictable delays.
   * @exception InterruptedException if the current thread has
   * been interrupted at a point at which interruption
   * is detected, in which case the element is guaranteed not to be
   * inserted. Otherwise, on normal return, the element is guaranteed
   * to have been inserted.
   * @return true if accepted, else false
   **/
  boolean offer(Object item, long msecs) throws InterruptedException;


  /**
   * Return, but do not remove object at head of
   * the channel, or null if it is empty.
   * This operation should generally be used
   * only for monitoring purposes.
   * @return the head object, or null if the channel is empty
   **/
  Object peek(); 


  /**
   * Return and remove an object from the channel, or
   * null if the channel is empty, waiting up to
   * msecs milliseconds if necessary for an object to become
   * available. The time bound is interpreted in
   * a coarse-grained, best-effort fashion.
   * @param msecs the number of milliseconds to wait. If less than
   * or equal to zero, the method does not perform any timed waits,
   * but might still require
   * access to a synchronization lock, which can contribute to
   * unpredictable delays.
   * @exception InterruptedException if the current thread has
   * been interrupted at a point at which interruption
   * is detected, in which case the state of this channel is
   * guaranteed to be unmodified
   * @return the object, or null if timed out
   **/
  Object poll(long msecs) throws InterruptedException;


  /**
   * Place item in the channel, waiting if necessary until it can be accepted.
   * @param item the element to be inserted. Should be non-null.
   * @exception InterruptedException if the current thread has
   * been interrupted while waiting
   **/
  void put(Object item) throws InterruptedException;


  /**
   * Return and remove an item from the channel,
   * waiting if necessary until one is available.
   * @exception InterruptedException if the current thread has
   * been interrupted while waiting
   * @return the removed item
   **/
  Object take() throws InterruptedException;
}
