/*
 * Keeps named, bounded string queues in one lazily created, process-wide instance and runs one
 * thread per listener to drain its queue. Producers and listeners may arrive in either order,
 * because both putMessage and setListener create the queue on first use and then share it.
 */
package no.fenreza.cloud.mediator.java;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBroker {
	Logger LOG = LoggerFactory.getLogger(MessageBroker.class);
	/**
	 * Each queue holds at most this many messages, and putLast waits once a queue is full.
	 */
	static final int QUEUE_CAPACITY = 1000;

	Map<String, BlockingDeque<String>> queues = new ConcurrentHashMap<String, BlockingDeque<String>>();
	Map<String, MessageListener>listeners = new ConcurrentHashMap<String, MessageListener>();
	
	static MessageBroker instance;
	
	public abstract static class MessageListener extends Thread {
		BlockingDeque<String> queue;
		boolean active;
		
		public void run() {
			try {
				while (active) {
					// This blocks while the queue is empty, and the interrupt from deactivate
					// breaks the wait and ends the thread.
					String message = queue.takeFirst();
					onMessage(message);
				}
			} catch (InterruptedException ie) {
				
			}
		}
		
		public abstract void onMessage(String message);
		/**
		 * This starts the thread, so it may run once per listener object and only after
		 * setListener has assigned queue.
		 */
		public void activate() {
			active = true;
			start();
		}
		
		public void deactivate() {
			active = false;
			interrupt();
		}
	}

	public static synchronized MessageBroker getMessageBroker() {
		if (instance == null) {
			instance = new MessageBroker();
			
		}
		return instance;
	}
	
	public void putMessage(String queueName, String message) {
		LOG.trace("Putting message in queue {}", queueName);
		BlockingDeque<String> queue = queues.computeIfAbsent(queueName, k -> new LinkedBlockingDeque<String>(QUEUE_CAPACITY));
		try {
			queue.putLast(message);
		} catch (InterruptedException e) {
			LOG.warn("putMessage interrrupted", e);
			Thread.currentThread().interrupt();
		}
	}
	
	public void setListener(String queueName, MessageListener listener) {
		LOG.debug("Adding listener for queue {}", queueName);
		BlockingDeque<String> queue = queues.computeIfAbsent(queueName, k -> new LinkedBlockingDeque<String>(QUEUE_CAPACITY));
		listener.queue = queue;
		// There is one entry per queue name, and removeListener finds entries by listener rather
		// than by name.
		listeners.put(queueName, listener);	
	}
	
	public void removeListener(MessageListener listener) {
		Iterator<Map.Entry<String, MessageListener>> it = listeners.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue().equals(listener)) {
				it.remove();
			}
		}
	}
	
	public void clearQueues() {
		for (BlockingDeque<String> q : queues.values()) {
			// Pending messages are dropped but the queues stay, so attached listeners keep their
			// queue.
			q.clear();
		}
	}
	
}
