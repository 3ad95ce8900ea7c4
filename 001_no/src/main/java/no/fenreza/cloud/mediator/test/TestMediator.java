/*
 * Keeps an in-process registry of mediators for each service name, so test connections can hand
 * bytes straight to them without a network. startMediator adds the instance to the shared static
 * map before the core start runs, and stopService removes it after the core stop. The position in
 * each service's list is what TestMediatorConnection uses as the shard index. The input hooks are
 * empty because messages arrive through handleMessage or giveMessage.
 */
package no.fenreza.cloud.mediator.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.api.Mediator;
import no.fenreza.cloud.mediator.exceptions.InvalidMessageException;
import no.fenreza.cloud.mediator.impl.CoreMediator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestMediator extends CoreMediator {

    private static final Logger LOG = LoggerFactory.getLogger(TestMediator.class);
    /**
     * Shared by every instance and created lazily on the first add, so it is null until then and
     * every reader checks for that.
     */
    private static HashMap<String, List<TestMediator>> mediators=null;

    public static void addMediator(String serviceName, TestMediator mediator) {
        if (mediators==null) {
            mediators=new HashMap<>();
        }
        // Lists keep registration order, so the first mediator started for a service is shard 0,
        // the second is shard 1, and so on.
        List<TestMediator> list=mediators.get(serviceName);
        if (list==null) {
            list=new ArrayList<>();
            mediators.put(serviceName, list);
        }
        list.add(mediator);
    }

    public static void removeMediator(String serviceName, TestMediator mediator) {
        if (mediators==null) return;
        List<TestMediator> list=mediators.get(serviceName);
        if (list!=null) {
            // Removing an entry shifts every later entry down one index, which changes the
            // mediator a given shard number reaches.
            list.remove(mediator);
        }
    }

    /**
     * Returns null when nothing has been registered yet or the service name is unknown.
     */
    public static List<TestMediator> getMediators(String serviceName) {
        if (mediators!=null) {
            return mediators.get(serviceName);
        }
        return null;
    }

    public void giveMessage(Envelope envelope) {
        try {
            // A null message becomes an exception so it takes the same path as listener failures:
            // both are logged here and neither reaches the caller.
            if (envelope.message==null)
                throw new InvalidMessageException("Envelope message is null");
            else
                this.mediatorListener.onMessage(envelope);
        } catch (Exception e) {
            LOG.error(e.getMessage(),e);
        }
    }

    @Override
    protected void initInput() throws Exception {		
    }

    @Override
    protected void activateInput() {
    }

    @Override
    protected void deactivateInput() {
    }

    @Override
    public void startMediator(Mediator.MediatorListener mediatorListener) {
        // Keyed by the service name from serviceInfo, so serviceInfo must be set before the
        // mediator is started.
        addMediator(this.serviceInfo.getServiceName(), this);
        super.startMediator(mediatorListener);
    }

    @Override
    public void stopService() {
        super.stopService();
        removeMediator(this.serviceInfo.getServiceName(), this);
    }

}
