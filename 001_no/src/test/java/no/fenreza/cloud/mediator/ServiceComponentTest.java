/*
 * Checks that once ServiceComponent has been loaded, output from a Flog logger reaches logback
 * through SLF4J. A ListAppender attached to the Flog class's logger captures events while one
 * message is logged, and it is detached in finally so it is not left attached for other tests.
 */
package no.fenreza.cloud.mediator;

import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import no.fenreza.lib.log.Flog;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class ServiceComponentTest {

    @Test
    public void flogLoggersWriteThroughSlf4jInAService() throws Exception {
        ListAppender<ILoggingEvent> out = new ListAppender<>();
        out.start();
        Logger slf4j = (Logger) LoggerFactory.getLogger(Flog.class);
        slf4j.addAppender(out);
        try {
            Class.forName(ServiceComponent.class.getName());
            Flog.getLogger("no.fenreza.lib.data.model.DataModel").info("model event");
        } finally {
            slf4j.detachAppender(out);
        }
        assertTrue(out.list.stream().anyMatch(e -> e.getFormattedMessage().equals("model event")));
    }
}
