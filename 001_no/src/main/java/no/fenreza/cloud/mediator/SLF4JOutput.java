/*
 * Forwards log calls from the Flog logging library to an SLF4J logger named at construction,
 * turning numeric severity levels into SLF4J methods. Only the event text reaches SLF4J, plus the
 * exception for warn and error.
 */
package no.fenreza.cloud.mediator;

import no.fenreza.lib.log.LogOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log output that forwards to an SLF4J logger.
 */
public class SLF4JOutput extends LogOutput {
    final Logger lout;

    public SLF4JOutput(String loggerName) {
        lout = LoggerFactory.getLogger(loggerName);
    }

    @Override
    public void log(String module, int level, boolean error, int category, String event, String content, int code, Exception ex) {
        // Levels map as 6 and above to error, 5 to warn, 3–4 to info, 1–2 to debug, and 0 or below
        // to trace. For example, level 4 logs at info.
        if (level >= 6) {
           if (ex==null) {
               lout.error(event);
           } else {
               lout.error(event,ex);
           }
        } else if (level >= 5) {
            if (ex==null) {
                lout.warn(event);
            } else {
                lout.warn(event,ex);
            }
        } else if (level >= 3) {
            lout.info(event);
        } else if (level >= 1) {
            lout.debug(event);
        } else {
            lout.trace(event);
        }
    }


}
