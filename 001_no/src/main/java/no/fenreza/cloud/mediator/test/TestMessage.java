/*
 * A minimal message carrying a key and an index, serialized with one shared Gson instance that
 * TestService also uses to parse incoming envelopes.
 */
package no.fenreza.cloud.mediator.test;

import com.google.gson.Gson;

import no.fenreza.cloud.mediatorprotocol.MediatorMessage;
import no.fenreza.cloud.mediatorprotocol.ValidationException;

public class TestMessage implements MediatorMessage {

	public static final Gson gson=new Gson();
	
	public final long key;
	public final int index;

	public TestMessage(long key, int index) {
		this.key=key;
		this.index=index;
	}
	
	@Override
	public Gson getGson() {
		return gson;
	}

	@Override
	public Long getShardingKey() {
		// Returns no sharding key; TestService passes key explicitly when it forwards a message.
		return null;
	}

	@Override
	public void validate() throws ValidationException {
	}

}
