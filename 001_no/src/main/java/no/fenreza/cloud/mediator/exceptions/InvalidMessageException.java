/*
 * Subclass of MessageNotHandledException; its single constructor hands the detail message to the
 * superclass.
 */
package no.fenreza.cloud.mediator.exceptions;

public class InvalidMessageException extends MessageNotHandledException {

  private static final long serialVersionUID = 1L;

  public InvalidMessageException(String message) {
    super(message);
  }

}
