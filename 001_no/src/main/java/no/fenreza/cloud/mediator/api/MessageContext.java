package no.fenreza.cloud.mediator.api;

import java.util.UUID;

import org.slf4j.MDC;

/**
 * Message context information related to a message.  
 * This is a transient handle and can/should not be stored  
 */
public final class MessageContext {

  /**
   * MDC holds only strings, so the trace start time is stored as decimal milliseconds under this
   * key.
   */
  private static final String TRACE_ID = "traceId";
  private static final String TRACE_START_TIME = "traceStartTime";

  private String traceId;
  private Long traceStartTime;
  
  
  
  /**
   * Generate a new trace id
   * @return random unique id
   */
  public static String newTraceId() {
    return UUID.randomUUID().toString();
  }
  
  /**
   * Generate a new traceId and set it i MDC context
   * @deprecated for generating trace ids use startTrace() instead
   */
  @Deprecated
  public static void setTraceId() {
    MDC.put(TRACE_ID, newTraceId());
  }

  /**
   * Set MDC using given traceId 
   * @deprecated for generating trace ids use startTrace() instead
   * @param traceId given
   */
  @Deprecated
  public static void setTraceId(String traceId) {
    MDC.put(TRACE_ID, traceId);
  }

  /**
   * Fetch tracedId from MDC
   * @deprecated for generating trace ids use startTrace() instead 
   * @return the trace id
   */
  @Deprecated
  public static String getTraceId() {
    return MDC.get(TRACE_ID);
  }
  
  /**
   * Set MessageContext to current context
   * @param envelope of the current message
   */
  public static void set(Envelope envelope) {
    MessageContext.fromEnvelope(envelope).toMdc();
  }

  /**
   * Remove the MessageContext values from MDC
   */
  public static void clear() {
    // Only the two trace keys are removed. Other MDC entries on this thread are kept.
    MDC.remove(TRACE_ID);
    MDC.remove(TRACE_START_TIME);
  }

  /**
   * Create a MessageContext based on data from the given envelope
   * @param envelope given
   * @return the message context
   */
  public static MessageContext fromEnvelope(Envelope envelope) {
    MessageContext mc = new MessageContext();
    mc.traceId = envelope.traceId;
    mc.traceStartTime = envelope.traceStartTime;
    return mc;
  }
  
 
  /**
   * Create a MessageContext based on values from MDC
   * @return the message context
   */
  public static MessageContext fromMdc() {
    MessageContext mc = new MessageContext();
    mc.traceId = MDC.get(TRACE_ID);
    String tst = MDC.get(TRACE_START_TIME);
    // A non-numeric value under the start-time key makes Long.valueOf throw NumberFormatException.
    if (tst != null) mc.traceStartTime = Long.valueOf(tst);
    return mc;
  }
  
  /**
   * Only the id is checked. A trace may have no start time.
   */
  public boolean hasTrace() {
    return this.traceId != null;
  }
  
  /**
   * Start a new trace in this context with a new traceId and start time
   * @return this MessageContext instance
   */
  public MessageContext startTrace() {
    // This changes only this object. Call toMdc() to make the new trace visible to logging and to
    // new envelopes.
    this.traceId = newTraceId();
    this.traceStartTime = System.currentTimeMillis();
    return this;
  }
  
  
  /**
   * Put information from this context into MDC
   */
  public void toMdc() {
    // A null start time leaves the MDC key as it was, so a value from an earlier trace remains.
    // Call clear() first to drop it.
    MDC.put(TRACE_ID, traceId);
    if (traceStartTime != null) MDC.put(TRACE_START_TIME, traceStartTime.toString());
  }

  public Envelope toEnvelope(Envelope envelope) {
    // Both fields are overwritten, with null when this context has none.
    envelope.traceId = traceId;
    envelope.traceStartTime = traceStartTime;
    return envelope;
  }
   

  
}
