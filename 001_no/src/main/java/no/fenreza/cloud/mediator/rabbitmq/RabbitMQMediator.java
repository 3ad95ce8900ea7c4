/*
 * Consumes mediator input from RabbitMQ. initInput opens the connection, and activateInput opens a
 * channel on it with one manual-ack consumer per shard queue. Each delivery goes to handleMessage
 * and is then acknowledged or rejected. The static ConnectionFactory also serves
 * RabbitMQConnection on the sending side. A lost connection reaches shutdownCompleted, which
 * starts a Reconnect thread that reruns initInput and then activateInput.
 */
package no.fenreza.cloud.mediator.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.Method;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.api.ServiceStates;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;
import no.fenreza.cloud.mediator.impl.CoreMediator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMQMediator extends CoreMediator implements ShutdownListener {

	private static final long TTL_MINUTES = 30;

	public static final String CONFIG_USERNAME = "rabbitmq.userName";
	public static final String CONFIG_PASSWORD = "rabbitmq.password";
	public static final String CONFIG_HOST = "rabbitmq.hostName";
	public static final String CONFIG_PORT = "rabbitmq.portNumber";
	public static final String CONFIG_SENDCONFIRM = "rabbitmq.sendConfirm";

	private static final Logger LOG = LoggerFactory
			.getLogger(RabbitMQMediator.class);

	/**
	 * The factory is built once from the first ServiceInfo passed in, and later calls return it
	 * unchanged whatever their properties.
	 */
	private static ConnectionFactory factory;

	private volatile Connection connection;
	private volatile Channel channel;

	private List<String> consumerTags;

	public static ConnectionFactory getConnectionFactory(
			ServiceInfo serviceInfo) {
		if (factory == null) {
			factory = new ConnectionFactory();
			factory.setUsername(serviceInfo
					.getProperty(RabbitMQMediator.CONFIG_USERNAME, "guest"));
			factory.setPassword(serviceInfo
					.getProperty(RabbitMQMediator.CONFIG_PASSWORD, "guest"));
			factory.setHost(serviceInfo.getProperty(
					RabbitMQMediator.CONFIG_HOST, "localhost"));

			String portString = serviceInfo.getProperty(
					RabbitMQMediator.CONFIG_PORT, "5672");

			try {
				// A port that does not parse is ignored, which leaves the factory's default port.
				int port = Integer.parseInt(portString);
				factory.setPort(port);
			} catch (NumberFormatException e) {
			}
			// The client library's own recovery is off, so reconnecting is left to the Reconnect
			// threads in this package.
			factory.setAutomaticRecoveryEnabled(false);
		}
		
		return factory;
	}
	
	public static void declareQueue(Channel channel, String name)
			throws IOException {
		/* Durable queue with a Dead Letter Exchange feature: */
		Map<String, Object> args = new HashMap<String, Object>();

		// This is 30 minutes in milliseconds, 30 * 60 * 1000 = 1,800,000, and messages left unread
		// that long expire from the queue.
		args.put("x-message-ttl", TTL_MINUTES * 60 * 1000);

		channel.exchangeDeclare("dead.letter.exchange", "direct", true);
		channel.queueDeclare("dead.letter.queue", true, false, false, null);
		channel.queueBind("dead.letter.queue", "dead.letter.exchange", "");

		// Messages that expire, or that are rejected without requeue, are dead-lettered to this
		// exchange.
		args.put("x-dead-letter-exchange", "dead.letter.exchange");

		// The queue is durable, non-exclusive and not auto-deleted, and the broker refuses a
		// redeclaration of an existing queue with different arguments.
		AMQP.Queue.DeclareOk declareOk = channel.queueDeclare(name, true, false, false,
				args);

		LOG.info("Queue {} OK - {} consumers - {} messages",
				name, declareOk.getConsumerCount(),
				declareOk.getMessageCount());
	}

	/**
	 * Reconnect sleeps this long before its first attempt. shutdownCompleted resets it to 100 and
	 * a failed activation sets it to 500. Each failed connect doubles it up to 5000 ms, e.g. 100,
	 * 200, 400, 800, 1600, 3200, 5000.
	 */
	private long reconnectWait = 100;
	
	private class Reconnect extends Thread {
		Reconnect() {
			setName("RabbitMQ-reconnect");
		}
		
		/**
		 * Sleeps first, then retries initInput with doubling waits capped at 5000 ms until the
		 * connection is open or the mediator is stopped. It then restarts consumers if the channel
		 * is gone. With the connection still open, it only reruns activateInput.
		 */
		public void run() {
			try {
				Thread.sleep(reconnectWait);
			} catch (InterruptedException e) {
				// empty
			}
			while (!isInState(ServiceStates.STATE_STOPPED) && (connection == null || !connection.isOpen())) {
				try {
					initInput();
				} catch (Exception e) {
					LOG.warn("Error connecting to RabbitMQ broker, will retry", e);
					connection = null;
					reconnectWait = reconnectWait * 2;
					if (reconnectWait > 5000) {
						reconnectWait = 5000;
					}
					try {
						Thread.sleep(reconnectWait);
					} catch (InterruptedException e1) {
						// empty
					}
				}
			}
			// stopService may have found connection still null while this thread was connecting,
			// so any connection opened meanwhile is closed here.
			if (isInState(ServiceStates.STATE_STOPPED)) {
				Connection opened = connection;
				if (opened != null && opened.isOpen()) {
					try {
						opened.close();
					} catch (IOException e) {
						LOG.error("IOException closing connection", e);
					}
				}
				return;
			}
			// With the connection already open, only the channel and consumers need rebuilding, as
			// after a failed activateInput.
			if (channel == null || !channel.isOpen()) {
				activateInput();
			}
		}
	}
	
	public RabbitMQMediator() {
		consumerTags = new ArrayList<String>();
	}

	public void initInput() throws Exception {
		ConnectionFactory factory = getConnectionFactory(serviceInfo);
		LOG.info("Attempting to connect to RabbitMQ at {}:{}", factory.getHost(), factory.getPort());
		connection = factory.newConnection();
	}

	@Override
	protected void activateInput() {
		try {
			consumerTags.clear();
		
			Connection conn = connection;
			if (conn == null) {
				// A running Reconnect calls activateInput once connected.
				return;
			}
			// Removing the listener first keeps a single registration however often activation
			// runs.
			conn.removeShutdownListener(this);
			// On a connection that closed meanwhile this calls shutdownCompleted at once, which
			// starts Reconnect.
			conn.addShutdownListener(this);
			if (!conn.isOpen()) {
				return;
			}
			channel = conn.createChannel();

			List<String> shards = serviceInfo.getShards();
			for (String shard : shards) {
				declareQueue(channel, shard);
				// A prefetch of 1 lets the broker hand each consumer only one unacknowledged
				// delivery at a time.
				channel.basicQos(1);
	
				Consumer consumer = new MyListener(channel);
				// Because autoAck is false, every delivery waits for the ack or reject in
				// MyListener.
				String tag = channel.basicConsume(shard, false, consumer);
				consumerTags.add(tag);
			}
		
		
		} catch (IOException e) {
			LOG.warn("IOException activating consumers, will retry", e);
			// This cancels the consumers made so far and closes the half-built channel, setting it
			// to null if that succeeds, so Reconnect rebuilds it.
			if (channel != null) {
				deactivateInput();
			}
			reconnectWait = 500;
			Reconnect reconnect = new Reconnect();
			reconnect.start();			
		}
	}

	public void shutdownCompleted(ShutdownSignalException cause) {
		if (isInState(ServiceStates.STATE_STOPPED)) {
			return;
		}
		Method reason = cause.getReason();

		if (reason != null) {
			LOG.warn("Connection to RabbitMQ broker lost, reason: {}",
					reason.protocolMethodName());
		} else {
			LOG.warn("Connection to RabbitMQ broker lost");
		}

		consumerTags.clear();
		// Setting these to null makes the Reconnect loop call initInput and then activateInput.
		connection = null;
		channel = null;
	
		// Start reconnect
		reconnectWait = 100;
		Reconnect reconnect = new Reconnect();
		reconnect.start();			

	}
	
	@Override
	protected void deactivateInput() {
		// Tags are kept until the next activateInput clears them, and if any step fails the error
		// is only logged and channel is left as it was.
		if (channel == null) return;
		
		try {
			for(String tag : consumerTags) {
				channel.basicCancel(tag);
			}
			channel.close();
			channel = null;
		} catch (Throwable e) {
			LOG.error("Failed to deactivate input", e);
		}
	}
	
	@Override
	public void stopService() {
		super.stopService();

		Connection connection = this.connection;
		if (connection == null) {
			return;
		}
		// The listener is detached before closing, so this close does not trigger
		// shutdownCompleted and a reconnect.
		connection.removeShutdownListener(this);
		try {
			connection.close();
		} catch (IOException e) {
			LOG.error("IOException closing connection", e);
		}
	}

	private class MyListener extends DefaultConsumer {

		public MyListener(Channel channel) {
			super(channel);
		}

		@Override
		public void handleDelivery(String consumerTag,
				Envelope rabbitEnvelope, AMQP.BasicProperties properties, byte[] body)
				throws IOException {
			// Outside the active state the delivery is neither acked nor rejected, and the broker
			// redelivers it once this channel closes.
			if (!isInState(ServiceStates.STATE_ACTIVE)) {
				return;
			}

			try {
				handleMessage(body);
			} catch (MessageNotSentException e) {
				// exception indicates recoverable error
				getChannel().basicReject(rabbitEnvelope.getDeliveryTag(), true);
				return;
			} catch (Exception e) {
				// Reject without recovery
				getChannel().basicReject(rabbitEnvelope.getDeliveryTag(), false);
				return;
			}

			// Acknowledge after successful processing
			try {
				getChannel().basicAck(
						rabbitEnvelope.getDeliveryTag(), false);
			} catch (Exception ex) {
				LOG.warn("Failed to ack message to rabbitmq", ex);
			}
		}
	};
}
