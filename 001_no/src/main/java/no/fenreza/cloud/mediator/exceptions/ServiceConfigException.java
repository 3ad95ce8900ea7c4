/*
 * Checked exception for configuration errors, separate from the message handling exceptions,
 * carrying a message and optional cause.
 */
package no.fenreza.cloud.mediator.exceptions;

/**
 * Exception raised by the ServiceConfig class
 * 
 *
 */
public class ServiceConfigException extends Exception {

  private static final long serialVersionUID = -2443077772605606681L;

  public ServiceConfigException(String message) {
    super(message);
  }

  public ServiceConfigException(String message, Throwable throwable) {
    super(message, throwable);
  }

}
