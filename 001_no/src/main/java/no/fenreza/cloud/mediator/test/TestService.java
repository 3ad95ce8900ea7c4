/*
 * A test service that parses each incoming envelope into a TestMessage, logs it, and can
 * optionally record it and forward it to another service. Chaining instances through target lets a
 * test pass a message across several services and then inspect each receival log.
 */
package no.fenreza.cloud.mediator.test;

import java.util.ArrayList;
import java.util.List;

import no.fenreza.cloud.mediator.ServiceComponent;
import no.fenreza.cloud.mediator.api.Envelope;
import no.fenreza.cloud.mediator.exceptions.MessageNotHandledException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestService extends ServiceComponent {

	public static final String MES_KEY="key";
	public static final String MES_INDEX="index";
	
	Logger LOG=LoggerFactory.getLogger(TestService.class);

	String target;
	/**
	 * Stays null unless keepMessages is true, in which case getReceivalLog returns null.
	 */
	List<TestMessage> received=null;

	public TestService(String targetService, boolean keepMessages) {
		super(null);
		// A null target makes this service a sink that only logs and records.
		target=targetService;
		if (keepMessages) 	received=new ArrayList<>();
	}

	public List<TestMessage> getReceivalLog() {
		return received;
	}
	
	@Override
	public boolean onMediatorReady() {
		return true;
	}

	@Override
	public void onMediatorHalted() {
	}

	@Override
	public void onMessage(Envelope envelope) throws MessageNotHandledException {
		TestMessage message=TestMessage.gson.fromJson(envelope.message, TestMessage.class);
		LOG.info("{} received message (key, index): {}, {}",mediator.getService().getInstanceName(), message.key, message.index);
		if (received!=null)	received.add(message);
		// Forwarded in a new Envelope, with key passed as the sharding key for the target service.
		if (target!=null)	mediator.send(target, message.key, new Envelope(message));
	}

}
