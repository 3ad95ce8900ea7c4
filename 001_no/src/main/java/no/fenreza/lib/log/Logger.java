package no.fenreza.lib.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Levels rise with importance: DEBUG 1 < INFO 3 < WARN 5 < ERROR 6. A call passes when its level
 * is at least this logger's level.
 */
public class Logger {
  public final static int DEBUG = 1;
  public final static int INFO = 3;
  public final static int WARN = 5;
  public final static int ERROR = 6;
  /**
   * Markers the (mes, content, code) helpers replace with code and content.
   */
  public final static String VAR_CODE = "#";
  public final static String VAR_OBJECT = "$";

  protected final String name;
  protected int category = (-1);
  protected List<LogOutput> outputs = new ArrayList<>(3);

  /**
   * Indicates the lowest (excl Integer.MAX_VALUE) level this
   * currently needs to log.
   */
  protected int level = Integer.MAX_VALUE;

  public Logger(String name) {
    this.name = name;
  }

  public String getLoggerName() {
    return name;
  }

  /**
   * @param level To receive messages from Loggers with priority equal
   * or higher to level. Set to -1 to disable (will not be counted
   * when determine set of loggable events by the Logger).
   */
  public void setLogLevel(int level) {
    // A negative value disables the logger as MAX_VALUE; getLogLevel maps it back to -1.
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
   * @param category subject category.
   */
  public void setLogCategory(int category) {
    this.category = category;
  }
  
  /**
   * @return the category
   */
  public int getLogCategory() {
    return category;
  }

  /**
   * Add a {@link LogOutput} to this Logger.
   * @param lo
   */
  public void addOutput(LogOutput lo) {
    // Duplicates are not checked, so adding an output twice sends it every event twice. The level
    // is not updated; Flog.updateLoggerLevels does that.
    outputs.add(lo);
  }
  
  /**
   * Determines if this {@link LogOutput} has been added.
   * @param lo
   * @return true if lo has already been added, else false.
   */
  public boolean hasOutput(LogOutput lo) {
    return outputs.contains(lo);
  }
  
  /**
   * @return number of output added to this logger.
   */
  public int getOutputCount() {
    return outputs.size();
  }

  /**
   * @param index
   * @return the LogOutput at Index, or null if provided index does 
   * not exists.
   */
  public LogOutput getOutput(int index) {
    if (index >= 0 && index < outputs.size()) {
      return outputs.get(index);
    } else {
      return null;
    }
  }

  /**
   * Removes the LogOutput at provided index.
   * @param index
   */
  public void removeOutput(int index) {
    if (index >= 0 && index < outputs.size()) {
      outputs.remove(index);
    }
  }
  
  /**
   * Removes supplied LogOutput.
   * @param lo
   */
  public void removeOutput(LogOutput lo) {
    outputs.remove(lo);
  }
  
  /**
   * Clears this LogOutput.
   */
  public void clearOutput() {
    outputs.clear();
  }

  /**
   * True when a call at this level would reach the outputs.
   */
  public boolean isLevel(int level) {
    return this.level <= level;
  }

  public boolean isDebug() {
    return this.level <= DEBUG;
  }

  public boolean isInfo() {
    return this.level <= INFO;
  }

  public boolean isWarn() {
    return this.level <= WARN;
  }

  public boolean isError() {
    return this.level <= ERROR;
  }

  public void log(LogEvent le) {
    // The event's own priority is checked. With both names set, logger "net" and module "tcp" give
    // "net.tcp".
    if (level <= le.getPriority()) {
      String n;
      if (name == null) {
        n = le.module;
      } else if (le.module == null) {
        n = name;
      } else {
        n = name + "." + le.module;
      }
      // The logger's category overrides the event's unless the logger's is -1.
      int cat = (category > (-1)) ? category : le.category;
      
      for (LogOutput lo : outputs) {
        lo.log(n, le.priority, le.error, cat, le.event, le.content, le.code, le.ex);
      }
    }
  }

  public void log(int level, String event, String content, int code) {
    // The logger's own category is passed even when it is -1; SystemOutput treats negative as 0.
    if (this.level <= level) {
      for (LogOutput lo : outputs) {
        lo.log(name, level, false, category, event, content, code, null);
      }
    }
  }
  
  public void log(int level, int category, String event, String content, int code) {
    int cat = (this.category > (-1)) ? this.category : category;
    if (this.level <= level) {
      for (LogOutput lo : outputs) {
        lo.log(name, level, false, cat, event, content, code, null);
      }
    }
  }
  
  public void log(String module, int level, int category, String event, String content, int code) {
    if (this.level <= level) {
      String n = (name == null) ? module : name + "." + module;
      int cat = (this.category > (-1)) ? this.category : category;
      for (LogOutput lo : outputs) {
        lo.log(n, level, false, cat, event, content, code, null);
      }
    }
  }

  public void error(int level, String event, String content, int code, Exception e) {
    if (this.level <= level) {
      for (LogOutput lo : outputs) {
        lo.log(name, level, true, category, event, content, code, e);
      }
    }
  }

  public void error(String module, int level, int category, String event, String content, int code, Exception e) {
    if (this.level <= level) {
      String n = (name == null) ? module : name + "." + module;
      int cat = (this.category > (-1)) ? this.category : category;
      
      for (LogOutput lo : outputs) {
        lo.log(n, level, true, cat, event, content, code, e);
      }
    }
  }

  public void debug(String mes) {
    if (this.level <= DEBUG) {
      for (LogOutput lo : outputs) {
        lo.log(name, DEBUG, false, category, mes, null, 0, null);
      }
    }
  }

  /**
   * Syntactic sugar at level DEBUG.
   * <p>
   * Note that the same use of $ and # as for INFO, WARNING and ERROR should 
   * apply. If not content is available; use {@link Logger#debug(String)}
   * method instead.
   * 
   * @param mes
   * @param content
   * @param code
   */
  public void debug(String mes, String content, int code) {
    if (this.level <= DEBUG) {
      String m;
      if (content == null) {
        // Without content only '#' is replaced and '$' stays literal. Every '#' is replaced by
        // plain text substitution: "$ sent #" with code 13 and no content gives "$ sent 13".
        m = mes.replace(VAR_CODE, Integer.toString(code));
      } else {
        m = mes.replace(VAR_OBJECT, content).replace(VAR_CODE, Integer.toString(code));
      }
      for (LogOutput lo : outputs) {
        lo.log(name, DEBUG, false, category, m, content, code, null);
      }
    }
  }

  public void info(String mes) {
    if (this.level <= INFO) {
      for (LogOutput lo : outputs) {
        lo.log(name, INFO, false, category, mes, null, 0, null);
      }
    }
  }

  /**
   * Syntactic sugar at level INFO.
   * <p>
   * Note that content can be specified in the message
   * by $ and no code can be specified by #. This will
   * inject corresponding values of code and content to
   * message (only if provided non null value);
   * <li>$: Where to place content (ex: $).</li>
   * <li>#: where to place code. (ex #).</li>
   * <li>
   * Example: If the message template is "$ sent #", 
   * with content: "user", and code: "13", the 
   * resulting message will be: "user sent 13".
   * </li>
   * <p>   
   * If not content is available; use {@link Logger#info(String)}
   * method instead.
   * 
   * @param mes
   * @param content
   * @param code
   */
  public void info(String mes, String content, int code) {
    if (this.level <= INFO) {
      String m;
      if (content == null) {
        m = mes.replace(VAR_CODE, Integer.toString(code));
      } else {
        // Content goes in before the code, so a '#' inside content is also replaced by the code.
        // Example: "$ sent #", "user", 13 gives "user sent 13".
        m = mes.replace(VAR_OBJECT, content).replace(VAR_CODE, Integer.toString(code));
      }
      for (LogOutput lo : outputs) {
        lo.log(name, INFO, false, category, m, content, code, null);
      }
    }
  }

  public void warn(String mes) {
    if (this.level <= WARN) {
      for (LogOutput lo : outputs) {
        // WARN events carry error=true, like ERROR; DEBUG and INFO carry false.
        lo.log(name, WARN, true, category, mes, null, 0, null);
      }
    }
  }

  /**
   * Syntactic sugar at level WARN.
   * @param mes
   * @param e
   */
  public void warn(String mes, Exception e) {
    if (this.level <= WARN) {
      for (LogOutput lo : outputs) {
        lo.log(name, WARN, true, category, mes, null, 0, e);
      }
    }
  }
  
  /**
   *  Syntactic sugar at level WARN.
   *  <p>
   * Note that the same use of $ and # as for INFO and ERROR will apply. If
   * not content is available use {@link Logger#warn(String)} method instead.
   * 
   * @param mes
   * @param content
   * @param code
   */
  public void warn(String mes, String content, int code) {
    if (this.level <= WARN) {
      String m;
      if (content == null) {
        m = mes.replace(VAR_CODE, Integer.toString(code));
      } else {
        m = mes.replace(VAR_OBJECT, content).replace(VAR_CODE, Integer.toString(code));
      }
      for (LogOutput lo : outputs) {
        lo.log(name, WARN, true, category, m, content, code, null);
      }
    }
  }

  public void error(String mes) {
    if (this.level <= ERROR) {
      for (LogOutput lo : outputs) {
        lo.log(name, ERROR, true, category, mes, null, 0, null);
      }
    }
  }
  
  /**
   * Syntactic sugar at level ERROR.
   * @param mes
   * @param e
   */
  public void error(String mes, Exception e) {
    if (this.level <= ERROR) {
      for (LogOutput lo : outputs) {
        lo.log(name, ERROR, true, category, mes, null, 0, e);
      }
    }
  }

  /**
   * Syntactic sugar at level ERROR.
   * <p>
   * Note that the same use of $ and # as for INFO and WARN will apply. If
   * not content is available use {@link Logger#error(String)} method again.
   * 
   * @param mes
   * @param content
   * @param code
   */
  public void error(String mes, String content, int code) {
    if (this.level <= ERROR) {
      String m;
      if (content == null) {
        m = mes.replace(VAR_CODE, Integer.toString(code));
      } else {
        m = mes.replace(VAR_OBJECT, content).replace(VAR_CODE, Integer.toString(code));
      }
      for (LogOutput lo : outputs) {
        lo.log(name, ERROR, true, category, m, content, code, null);
      }
    }
  }
}
