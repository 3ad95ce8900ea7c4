/*
 * Signals a message that could not be sent, catchable together with other
 * MessageNotHandledException failures.
 */
package no.fenreza.cloud.mediator.exceptions;

public class MessageNotSentException extends MessageNotHandledException {

  private static final long serialVersionUID = -8746883888631966864L;

  public MessageNotSentException(String message) {
    super(message);
  }

  public MessageNotSentException(String message, Throwable throwable) {
    super(message, throwable);
  }

}
