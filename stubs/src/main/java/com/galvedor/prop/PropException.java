// Stand-in for the application server's PropException: a property tree operation that cannot be done.
package com.galvedor.prop;

public class PropException extends Exception {

  public PropException(String message) {
    super(message);
  }
}
