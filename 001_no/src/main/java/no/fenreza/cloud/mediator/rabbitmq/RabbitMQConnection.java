/*
 * Publishes mediator messages to RabbitMQ queues named after shards and keeps itself connected.
 * initConnection opens a connection and channel through RabbitMQMediator's shared factory and
 * registers this object as the connection's shutdown listener. When the link drops,
 * shutdownCompleted clears the connection state and starts a Reconnect thread, which retries
 * connect until it succeeds or closeConnection sets closed. While disconnected, send fails at once
 * with MessageNotSentException.
 */
package no.fenreza.cloud.mediator.rabbitmq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.Method;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.client.MediatorConnectionImpl;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMQConnection extends MediatorConnectionImpl implements
		ShutdownListener {
	protected static Logger LOG = LoggerFactory
			.getLogger(RabbitMQConnection.class);

	private volatile Connection connection;
	private volatile Channel channel;

	/**
	 * closeConnection sets this, and the Reconnect thread stops retrying once it is true.
	 */
	private volatile boolean closed;

	private boolean confirmSending;

	/**
	 * Holds the queues already declared on the current connection, and is cleared on shutdown and
	 * close so they are declared again on the next connection.
	 */
	private List<String> declaredQueues;

	private class Reconnect extends Thread {
		public Reconnect() {
		}

		public void run() {
			// The wait doubles before each sleep, so it goes 100, 200, 400 ms and so on, then
			// stays at 5000.
			long reconnectWait = 50;
			while (connection == null && !closed) {
				try {
					connect();
					// closeConnection may have run during connect and found no connection to
					// close, so the new one is closed here.
					if (closed)
						closeConnection();
					return;
				} catch (Exception e) {
					LOG.warn("Error reconnecting to RabbitMQ broker", e);
					reconnectWait *= 2;
					if (reconnectWait > 5000) {
						reconnectWait = 5000;
					}
					try {
						Thread.sleep(reconnectWait);
					} catch (InterruptedException e1) {
						return;
					}
				}
			}
		}
	}
	
	private void connect() throws Exception {
		try {
			ConnectionFactory factory = RabbitMQMediator
					.getConnectionFactory(service);
			connection = factory.newConnection();
			connection.addShutdownListener(this);
			channel = connection.createChannel();
			if (confirmSending)
				channel.confirmSelect();

			LOG.trace("RabbitMQ connection established");
		} catch (Exception e) {
			// A partly opened connection is detached before it is aborted, so its shutdown starts
			// no second Reconnect, and connection is left null for the retry loop.
			if (connection != null) {
				connection.removeShutdownListener(this);
				connection.abort();
			}
			connection = null;
			throw e;
		}
	
	}

	public void initConnection(ServiceInfo service) throws Exception {
		this.service = service;
		closed = false;
		String sendConfirm = service.getProperty(
				RabbitMQMediator.CONFIG_SENDCONFIRM, "false");
		confirmSending = sendConfirm.equalsIgnoreCase("true");
		declaredQueues = new ArrayList<String>();
		connect();
	}

	public void shutdownCompleted(ShutdownSignalException cause) {
		Method reason = cause.getReason();

		if (reason != null) {
			LOG.warn("Connection to RabbitMQ broker lost, reason: {}",
					reason.protocolMethodName());
		} else {
			LOG.warn("Connection to RabbitMQ broker lost");
		}

		declaredQueues.clear();
		connection = null;
		channel = null;
		Reconnect reconnect = new Reconnect();
		reconnect.start();
	}

	public void closeConnection() {
		closed = true;
		Connection conn = connection;
		if (conn == null)
			return;
		try {
			// The listener is removed before closing, so this deliberate close does not reach
			// shutdownCompleted and start a reconnect.
			conn.removeShutdownListener(this);
			try {
				channel.close();
			} finally {
				conn.close();
			}
			declaredQueues.clear();
		} catch (IOException e) {
			LOG.error("Error closing session", e);
		} catch (TimeoutException e) {
			LOG.error("Error closing session", e);
		}
	}

	public void send(byte[] data, int shard) throws MessageNotSentException {
		if (channel == null)
			throw new MessageNotSentException(
					"Exception sending message to queue - no connection");

		String shardName = service.getShardName(shard);
		send(data, shardName);
	}

	public void send(byte[] data, String shardName)
			throws MessageNotSentException {
		// The channel is read once into a local, since shutdownCompleted may set it to null on
		// another thread during the send.
		Channel ch = channel;
		if (ch == null)
			throw new MessageNotSentException(
					"Exception sending message to queue - no connection");

		try {
			if (!declaredQueues.contains(shardName)) {
				RabbitMQMediator.declareQueue(ch, shardName);
				declaredQueues.add(shardName);
			}
			// The default exchange with the queue name as routing key delivers straight to that
			// queue, and persistent messages on a durable queue survive a broker restart.
			ch.basicPublish("", shardName,
					MessageProperties.PERSISTENT_TEXT_PLAIN, data);

			if (confirmSending) {
				// This waits up to 5000 ms for the broker's confirmation, and a timeout or
				// negative confirmation surfaces as one of the exceptions caught below.
				ch.waitForConfirmsOrDie(5000);
			}
		} catch (IOException e) {
			throw new MessageNotSentException(
					"Exception sending message to queue " + shardName, e);
		} catch (InterruptedException e) {
			throw new MessageNotSentException(
					"Exception sending message to queue " + shardName, e);
		} catch (TimeoutException e) {
			throw new MessageNotSentException(
					"Exception sending message to queue " + shardName, e);
		}
	}
}
