package no.fenreza.cloud.mediator.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.UUID;

import no.fenreza.cloud.mediatorprotocol.MediatorMessage;
import no.fenreza.cloud.mediatorprotocol.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DTO which wraps a message to be sent via the network, holds all headers required.
 * 
 */
public final class Envelope {

  protected static Logger LOG = LoggerFactory.getLogger(Envelope.class);
  /**
   * Static fields are never serialized by Gson, so this instance stays out of the envelope's JSON.
   */
  private static transient Gson gson = new Gson();

  public String messageType;
  public JsonElement message;
  public String traceId;
  public Long traceStartTime;
  public String messageId;
  public Long timeSent;
  public Long timeReceived;
  public String senderName;
  public String senderId;
  public String receiverName;
  public String receiverId;
  public String requestId;
  public String callbackId;
  
  /**
   * The envelope is built before validation runs. A failed validation is only logged, and the
   * envelope is still created and usable.
   */
  public Envelope(MediatorMessage message) {
	  this(message.getGson(), message);
	  try {
		  message.validate();
	  } catch (ValidationException ex) {
		  LOG.error(message.getClass() + " failed validation: " + ex.getMessage());
	  }
  }

  /**
   * Create an envelope with given message, using gson to convert the message into a json element
   * @deprecated use the Envelope(Gson gson, Object message) instead
   * @param message the message
   */
  @Deprecated
  public Envelope(Object message) {
	  this(gson, message);
  }

  /**
   * Create an envelope with given message, using given gson to convert the message into a json element
   * @param gson the gson to be used for conversion
   * @param message the message
   */
  public Envelope(Gson gson, Object message) {
    // The message type comes from the runtime class, so a subclass instance is tagged with the
    // subclass name.
    this(gson.toJsonTree(message), message.getClass());    
  }

  /**
   * Create an envelope with given json message and message type, taking trace data from MDC.
   * @param message the message
   * @param messageType the message type
   */
  private Envelope(JsonElement message, String messageType) {
    this.message = message;
    this.messageType = messageType;
    // Trace fields are copied from the calling thread's MDC. With no trace there, both stay null.
    MessageContext.fromMdc().toEnvelope(this);
  }

  /**
   * Create an envelope with given json message, using the class name as message type.
   * @param message the message
   * @param clazz the message class
   */
  public Envelope(JsonElement message, Class<?> clazz) {
    this(message, messageType(clazz));
  }

  public static String messageType(Class<?> clazz) {
    // Anonymous and local classes have no canonical name, so they give null, the same as a null
    // class.
    return clazz == null ? null : clazz.getCanonicalName();
  }
  
  public boolean isMessageType(Class<?> clazz) {
	  // This is false whenever messageType is unset, even when clazz is null.
	  return messageType != null && messageType.equals(messageType(clazz));
  }
  
  public Envelope traceId(String traceId) {
    this.traceId = traceId;
    return this;
  }
  
  /**
   * Create Envelope from a json string
   * @param json the json represented envelope
   * @return new Envelope
   */
  public static Envelope fromJson(String json) {
    return gson.fromJson(json, Envelope.class);
  }
  
  /**
   * Convert the Envelope to a JSON representation string
   * @return JSON string
   */
  public String toJson() {
    return gson.toJson(this);
  }
  
  @Override
  public String toString() {
    return toJson();
  }
  
  /**
   * Get the simple name of the message type
   * @return the last part of the message type, "-" if it has none, or null if no message type is set
   */
  public String getMessageName() {
    String messageName = null;
    if (messageType != null) {
      // For example, "a.b.Foo" gives "Foo". An empty type gives "". Only a type made of dots
      // splits to an empty array and gives "-".
      String a[] = messageType.split("\\.");
      if (a.length > 0) messageName = a[a.length-1];
      else messageName = "-";
    }
    return messageName;
  }

  @Override
  public Envelope clone() {
    // The JSON round trip makes a deep copy and keeps the trace fields. A new messageId and a
    // cleared timeSent make the copy a separate, unsent message.
    Envelope e = Envelope.fromJson(this.toJson());
    e.messageId = UUID.randomUUID().toString();
    e.timeSent = null;
    return e;
  }



}
