/*
 * Signals a message timeout as a MessageNotHandledException subtype, with a message and optional
 * cause.
 */
package no.fenreza.cloud.mediator.exceptions;

public class MessageTimeoutException extends MessageNotHandledException {

  private static final long serialVersionUID = -8746883888631966864L;

  public MessageTimeoutException(String message) {
    super(message);
  }

  public MessageTimeoutException(String message, Throwable throwable) {
    super(message, throwable);
  }

}
