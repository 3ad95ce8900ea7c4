/*
 * Keeps a static, name-keyed registry of Logger objects and a list of LogOutput sinks, and wires
 * them together. Loggers are created by reflection on first request and linked to each registered
 * output whose canOutput accepts them. Adding an output later links it to the existing loggers. A
 * logger's level follows the lowest level among its outputs, so it skips events that no output
 * wants. A default logger can be set once, and the static convenience methods log through it.
 */
package no.fenreza.lib.log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Flog {
  private static Map<String, Logger> loggers = new HashMap<>();
  private static List<LogOutput> outputs = new ArrayList<>();
  /**
   * The class must have a public constructor taking the name as a String; a null class makes
   * getLogger return null for names not yet registered.
   */
  private static Class<? extends Logger> defaultLoggerClass = Logger.class;
  private static Logger defaultLogger = null;

  public static void setDefaultImplClass(Class<? extends Logger> loggerImpl) {
    defaultLoggerClass = loggerImpl;
  }

  /**
   * Loggers already handed out keep their outputs and levels; only the registry and settings are
   * cleared.
   */
  public static void reset() {
    loggers.clear();
    outputs.clear();
    defaultLoggerClass = Logger.class;
    defaultLogger = null;
  }

  public static Logger getLogger(String loggerName) {
    if (loggerName == null) {
      throw new NullPointerException("Logger name can't be null");
    }

    Logger logger = loggers.get(loggerName);
    if (logger == null) {
      if (defaultLoggerClass == null) {
        return null;
      } else {
        try {
          Constructor<? extends Logger> cons = defaultLoggerClass.getConstructor(String.class);
          logger = cons.newInstance(loggerName);
          addLogger(logger);
        } catch (Exception e) {
          // A reflection failure propagates here. The overload taking a class does the same.
          throw new RuntimeException("Could not create logger", e);
        }
      }
    }

    return logger;
  }

  public static Logger getLogger(Class<? extends Logger> loggerImpl, String loggerName) {
    if (loggerName == null) {
      throw new NullPointerException("Logger name can't be null");
    }

    // A logger already registered under this name is returned as it is, whatever its class, so
    // loggerImpl only matters on first creation.
    Logger logger = loggers.get(loggerName);
    if (logger == null) {
      try {
        Constructor<? extends Logger> cons = loggerImpl.getConstructor(String.class);
        logger = cons.newInstance(loggerName);
        addLogger(logger);
      } catch (Exception e) {
        throw new RuntimeException("Could not create logger", e);
      }
    }

    return logger;
  }

  public static Logger initDefaultLogger(String name) {
    if (name == null) {
      throw new NullPointerException("Logger name can't be null");
    }

    // Once a default logger is set, later calls ignore the given name and return that first
    // logger.
    if (defaultLogger != null) {
      return defaultLogger;
    }

    defaultLogger = getLogger(name);
    return defaultLogger;
  }

  public static Logger getDefaultLogger() {
    if (defaultLogger == null) {
      // "logger" is the fallback name when nothing was initialised.
      return initDefaultLogger("logger");
    }
    return defaultLogger;
  }

  public static void addLogOutput(LogOutput lo) {
    outputs.add(lo);
    for (Logger l : loggers.values()) {
      if (lo.canOutput(l)) {
        l.outputs.add(lo);
        if (lo.getLogLevel() < l.level) {
          l.setLogLevel(lo.getLogLevel());
        }
      }
    }
  }

  private static void addLogger(Logger l) {
    loggers.put(l.name, l);
    // With no matching output, minLevel stays Integer.MAX_VALUE, so every standard level check
    // fails and the logger stays silent until an output is added.
    int minLevel = Integer.MAX_VALUE;
    for (LogOutput lo : outputs) {
      if (lo.canOutput(l)) {
        l.outputs.add(lo);
        if (lo.getLogLevel() < minLevel) {
          minLevel = lo.getLogLevel();
        }
      }
    }
    l.setLogLevel(minLevel);
  }

  /**
   * Call this after changing an output's level; it recomputes levels only from each logger's own
   * output list, without running canOutput again.
   */
  public static void updateLoggerLevels() {
    for (Logger l : loggers.values()) {
      int minLevel = Integer.MAX_VALUE;
      for (LogOutput lo : l.outputs) {
        if (lo.getLogLevel() < minLevel) {
          minLevel = lo.getLogLevel();
        }
      }
      l.setLogLevel(minLevel);
    }
  }

  /********* DEFAULTLOGGER API ********/

  public static boolean isDebug() {
    // These methods dereference defaultLogger directly, so initDefaultLogger or getDefaultLogger
    // must have run first.
    return defaultLogger.isDebug();
  }

  public static boolean isInfo() {
    return defaultLogger.isInfo();
  }

  public static boolean isWarn() {
    return defaultLogger.isWarn();
  }

  public static boolean isError() {
    return defaultLogger.isError();
  }

  public static void log(String module, int level, int category, String event, String content, int code) {
    defaultLogger.log(module, level, category, event, content, code);
  }

  public static void error(String module, int level, int category, String event, String content, int code,
      Exception e) {
    defaultLogger.error(module, level, category, event, content, code, e);
  }

  public static void debug(String mes) {
    defaultLogger.debug(mes);
  }

  public static void info(String mes) {
    defaultLogger.info(mes);
  }

  public static void warn(String mes) {
    defaultLogger.warn(mes);
  }

  public static void warn(String mes, Exception e) {
    defaultLogger.warn(mes, e);
  }

  public static void error(String mes) {
    defaultLogger.error(mes);
  }

  public static void error(String mes, Exception e) {
    defaultLogger.error(mes, e);
  }
}
