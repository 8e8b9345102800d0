// Stand-in for the application server's ActionActorException: an action actor that cannot do its work.
package com.galvedor.actionactor;

public class ActionActorException extends Exception {

  public ActionActorException(String message) {
    super(message);
  }

  public ActionActorException(String message, Throwable cause) {
    super(message, cause);
  }
}
