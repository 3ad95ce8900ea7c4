/*
 * Signals a missing sharding key; send turns it into a send failure, while belongsToMe logs it and
 * answers true.
 */
package no.fenreza.cloud.mediator.exceptions;

public class MissingShardingKeyException extends MessageNotHandledException {

  private static final long serialVersionUID = -8746883888631966864L;

  public MissingShardingKeyException(String message) {
    super(message);
  }

  public MissingShardingKeyException(String message, Throwable throwable) {
    super(message, throwable);
  }

}
