/*
 * Event envelope carried as a protocol message, holding identifiers, type and subtype, free-form
 * properties, typed data containers, related objects, positions, and the owning customer and
 * provider. getGson returns a Gson with DataContainerAdapter registered, and validate checks the
 * fields that getShardingKey depends on.
 */
package no.fenreza.cloud.api.event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.cloud.api.event.objects.Customer;
import no.fenreza.cloud.api.event.objects.Position;
import no.fenreza.cloud.api.event.objects.Provider;
import no.fenreza.cloud.mediatorprotocol.ValidationException;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class EventMessage extends ProtocolMessage {
  public String uuid;
  public String type;
  public String subEvent;
  public Date timestamp;
  public Map<String, String> properties = new HashMap<>();
  public String message;
  public List<DataContainer<Data>> data = new ArrayList<>();
  public DataContainer<DomainObject> object;
  public DataContainer<DomainObject> source;
  public Position position = null;
  public Position observation = null;
  public Customer customer;
  public Provider provider;

  @Override
  public Gson getGson() {
    GsonBuilder builder = new GsonBuilder();
    // The pattern has no zone offset, so dates are written and read in the default time zone with
    // millisecond precision.
    builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    return builder
      .registerTypeAdapter(DataContainer.class, new DataContainerAdapter())
      .create();
  }

  @Override
  public Long getShardingKey(){
    // Needs customer to be set, because a null customer throws NullPointerException here, a case
    // validate rejects.
    return customer.id;
  }

  @Override
  public void validate() throws ValidationException {
    if (this.type == null) throw new ValidationException("type is missing");
    if (this.uuid == null) throw new ValidationException("uuid is missing");
    if (this.customer == null) throw new ValidationException("customer is missing");
  }
}
