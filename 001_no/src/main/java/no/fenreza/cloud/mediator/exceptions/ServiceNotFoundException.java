/*
 * Subclass of MessageNotHandledException, so any handler catching that type also catches this one.
 */
package no.fenreza.cloud.mediator.exceptions;

public class ServiceNotFoundException extends MessageNotHandledException {

  private static final long serialVersionUID = 1L;

  public ServiceNotFoundException(String message) {
    super(message);
  }

}
