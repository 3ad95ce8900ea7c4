package no.fenreza.lib.log;

/**
 * This class represents an output sink for {@link LogEvent}s.
 *
 */
public abstract class LogOutput {
  /** Needs to match the start of the logger's name to be logged */
  protected String modulePre = null;

  /** Needs to match category in logger to be logged (unless (-1) */
  protected int category = -1;

  /**
   * The source logger sends events at this level or more important than
   * this property is set.
   */
  protected int level = 0;

  /**
   * Will cause only loggers starting with provided name to output to this
   * {@link LogOutput}.
   * 
   * @param modulePre Module prefix to accept
   */
  public void seModuleFilter(String modulePre) {
    this.modulePre = modulePre;
  }

  /**
   * Sets the category filter for this LogOutput. Providing a non negative
   * number will cause only (a) Logger(s) with the same category number to
   * log to this LogOutput.
   * 
   * @param category Category number to accept
   */
  public void setCategoryFilter(int category) {
    this.category = category;
  }

  /**
   * Determines if logger should be processed by this LogOutput.
   * @param logger
   * @return true if logger is a candidate for this LogOutput.
   */
  public boolean canOutput(Logger logger) {
    // -1 on either side matches any category.
    if (category > -1 && logger.category > -1 && category != logger.category) {
      return false;
    }

    // Once a prefix is set, loggers without a name never match.
    if (modulePre != null && logger.name == null) {
      return false;
    }

    if (modulePre != null && logger.name != null && !logger.name.startsWith(modulePre)) {
      return false;
    }

    return true;
  }

  /**
   * @param level To receive messages from Loggers with priority equal
   * or higher to level. Set to -1 to disable (will not be counted
   * when determine set of loggable events by the Logger).
   */
  public void setLogLevel(int level) {
    // Any negative value is stored as MAX_VALUE so no level check passes, and getLogLevel reports
    // it back as -1.
    if (level < 0) {
      this.level = Integer.MAX_VALUE;
    } else {
      this.level = level;
    }
  }

  /**
   * @return the level.
   */
  public int getLogLevel() {
    if (this.level == Integer.MAX_VALUE) {
      return -1;
    }

    return this.level;
  }

  /**
   * Send a logEvent to this output.
   * 
   * @param module
   * @param level
   * @param error
   * @param category
   * @param event
   * @param content
   * @param code
   * @param ex
   */
  public abstract void log(String module, int level, boolean error, int category, String event, String content, int code, Exception ex);
}
