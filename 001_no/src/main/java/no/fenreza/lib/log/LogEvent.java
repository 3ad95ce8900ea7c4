/*
 * Holds one log event as a fixed set of final fields: time, module, priority, error flag,
 * category, event text, content, code and exception. Each constructor stamps the current time
 * unless it is given one. Fields a constructor does not take get defaults: priority 0, category 0,
 * and a null module, content or exception. The shorter constructors set error to true exactly when
 * they take an Exception; the full constructor takes the flag as given. Logger.log(LogEvent) reads
 * these fields to route the event to outputs.
 */
package no.fenreza.lib.log;

public class LogEvent {
  /**
   * 0 is below Logger.DEBUG (1), so an event with the default priority passes Logger.log(LogEvent)
   * only when the logger's level is 0.
   */
  private final static int DEFAULT_LEVEL = 0;

  protected final long timestamp;
  protected final String module;
  protected final int priority;
  protected final boolean error;
  protected final int category;

  protected final String event;
  protected final String content;
  protected final int code;
  protected final Exception ex;

  /**
   * The message goes into event; with no module, Logger.log(LogEvent) names the output by the
   * logger name alone.
   */
  public LogEvent(String message) {
    this.timestamp = System.currentTimeMillis();
    this.module = null;
    this.priority = DEFAULT_LEVEL;
    this.error = false;
    // Category 0 is a real category, not the -1 that Logger treats as unset, so a Logger without
    // its own category passes 0 on.
    this.category = 0;
    this.event = message;
    this.content = null;
    this.code = 0;
    this.ex = null;
  }

  public LogEvent(String module, String event, String content, int code) {
    this.timestamp = System.currentTimeMillis();
    this.module = module;
    this.priority = DEFAULT_LEVEL;
    this.error = false;
    this.category = 0;
    this.event = event;
    this.content = content;
    this.code = code;
    this.ex = null;
  }

  public LogEvent(String module, int priority, int category, String event, String content, int code) {
    this.timestamp = System.currentTimeMillis();
    this.module = module;
    this.priority = priority;
    this.error = false;
    this.category = category;
    this.event = event;
    this.content = content;
    this.code = code;
    this.ex = null;
  }

  public LogEvent(String message, Exception ex) {
    this.timestamp = System.currentTimeMillis();
    this.module = null;
    this.priority = DEFAULT_LEVEL;
    this.error = true;
    this.category = 0;
    this.event = message;
    this.content = null;
    this.code = 0;
    this.ex = ex;
  }

  public LogEvent(String module, String event, int code, Exception ex) {
    this.timestamp = System.currentTimeMillis();
    this.module = module;
    this.priority = DEFAULT_LEVEL;
    this.error = true;
    this.category = 0;
    this.event = event;
    this.content = null;
    this.code = code;
    this.ex = ex;
  }

  public LogEvent(String module, int priority, String event, int code, Exception ex) {
    this.timestamp = System.currentTimeMillis();
    this.module = module;
    this.priority = priority;
    this.error = true;
    this.category = 0;
    this.event = event;
    this.content = null;
    this.code = code;
    this.ex = ex;
  }

  public LogEvent(String module, int priority, int category, String event, String content, int code, Exception ex) {
    this.timestamp = System.currentTimeMillis();
    this.module = module;
    this.priority = priority;
    this.error = true;
    this.category = category;
    this.event = event;
    this.content = content;
    this.code = code;
    this.ex = ex;
  }

  /**
   * Takes the timestamp and error flag from the caller instead of from the clock and the presence
   * of an exception.
   */
  public LogEvent(long timestamp, String module, int priority, boolean error, int category, String event,
      String content, int code, Exception ex) {
    this.timestamp = timestamp;
    this.module = module;
    this.priority = priority;
    this.error = error;
    this.category = category;
    this.event = event;
    this.content = content;
    this.code = code;
    this.ex = ex;
  }

  /**
   * Copies every field and keeps the original timestamp; the exception object is shared, not
   * copied.
   */
  public LogEvent(LogEvent le) {
    this.timestamp = le.timestamp;
    this.module = le.module;
    this.priority = le.priority;
    this.error = le.error;
    this.category = le.category;
    this.event = le.event;
    this.content = le.content;
    this.code = le.code;
    this.ex = le.ex;
  }

  public long getTimestamp() {
    return timestamp;
  }
  
  public String getModule() {
    return module;
  }

  public int getPriority() {
    return priority;
  }
  
  public boolean isError() {
    return error;
  }
  
  public int getCategory() {
    return category;
  }

  public String getEvent() {
    return event;
  }

  public String getContent() {
    return content;
  }
  
  public int getCode() {
    return code;
  }

  public Exception getException() {
    return ex;
  }

  /**
   * Returns only the event text, which is null if the event was built with a null message.
   */
  @Override
  public String toString() {
    return event;
  }
}
