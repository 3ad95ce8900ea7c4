/*
 * Sends mediator messages into the same process-wide MessageBroker that JavaMediator consumes
 * from. Each byte array is decoded as UTF-8 and queued under its shard's name. There is no
 * connection to open or close, and initConnection only keeps the ServiceInfo used to resolve shard
 * numbers.
 */
package no.fenreza.cloud.mediator.java;

import java.nio.charset.StandardCharsets;

import no.fenreza.cloud.mediator.api.ServiceInfo;
import no.fenreza.cloud.mediator.client.MediatorConnection;
import no.fenreza.cloud.mediator.client.MediatorConnectionImpl;
import no.fenreza.cloud.mediator.exceptions.MessageNotSentException;

public class JavaMediatorConnection extends MediatorConnectionImpl
		implements MediatorConnection {
	MessageBroker broker = MessageBroker.getMessageBroker();
	
	public JavaMediatorConnection() {
	}

	public void initConnection(ServiceInfo service) throws Exception {
		this.service = service;
	}

	public void closeConnection() {
	}

	/**
	 * Implementation of Mediator data transmission To Java Queues
	 */
	public void send(byte[] data, int shard) throws MessageNotSentException {
		String shardName = service.getShardName(shard);
		// putMessage blocks while this shard's queue already holds 1000 messages.
		broker.putMessage(shardName, new String(data, StandardCharsets.UTF_8));
	}

	public void send(byte[] data, String shardName) throws MessageNotSentException {
		broker.putMessage(shardName, new String(data, StandardCharsets.UTF_8));
	}
}
