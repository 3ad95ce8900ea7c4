/*
 * Checked exception for a message that could not be handled; the send, timeout and sharding-key
 * exceptions extend it.
 */
package no.fenreza.cloud.mediator.exceptions;

public class MessageNotHandledException extends Exception {

  private static final long serialVersionUID = -8175295479389355185L;

  public MessageNotHandledException(String message) {
    super(message);
  }

  public MessageNotHandledException(String message, Throwable throwable) {
    super(message, throwable);
  }

}
