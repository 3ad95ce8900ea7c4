/*
 * Feeds a CoreMediator from in-process queues rather than a network broker. activateInput
 * registers one listener thread per shard this instance owns with the shared MessageBroker
 * singleton. Each JSON string taken from a shard's queue is passed to handleMessage.
 * deactivateInput stops and unregisters the threads made by the last activateInput, so it must
 * come after it.
 */
package no.fenreza.cloud.mediator.java;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.cloud.mediator.api.Mediator;
import no.fenreza.cloud.mediator.impl.CoreMediator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaMediator extends CoreMediator {
	private static final Logger LOG = LoggerFactory.getLogger(JavaMediator.class);
	MessageBroker broker = MessageBroker.getMessageBroker();
	
	List<JavaListener> consumers;
	
	/**
	 * There is nothing to connect, because the broker lives in this JVM.
	 */
	@Override
	public void initInput() throws Exception {
	}

	class JavaListener extends MessageBroker.MessageListener {
		Mediator.MediatorListener listener;
		
		public JavaListener(Mediator.MediatorListener ml) {
			this.listener = ml;
		}
		
		@Override
		public void onMessage(String json) {
			try {
				handleMessage(json);
			} catch (Exception e) {
				// The error is logged and the message dropped, so one bad message does not end the
				// listener thread's take loop.
				LOG.warn("Error handling message", e);
			}
		}
	}

	@Override
	protected void activateInput() {
		List<String> currentShards = serviceInfo.getShards();
		consumers = new ArrayList<JavaMediator.JavaListener>();
		for (String shard : currentShards) {

			JavaListener consumer = new JavaListener(mediatorListener);
			// Registering first gives the listener its queue, which run reads, so activate below
			// must come after this call.
			broker.setListener(shard, consumer);
			consumers.add(consumer);
		}
		LOG.debug("Activiating {} JavaListeners", consumers.size());
		
		for (JavaListener jl : consumers) {
			jl.activate();
		}
	}

	@Override
	protected void deactivateInput() {
		LOG.debug("Dectiviating {} JavaListeners", consumers.size());
		for (JavaListener jl : consumers) {
			jl.deactivate();
			broker.removeListener(jl);
		}
	}

}
