// Stand-in for the application server's ValueConversionException: a value that a type cannot hold.
package com.galvedor.prop;

public class ValueConversionException extends Exception {

  public ValueConversionException(String message, Throwable cause) {
    super(message, cause);
  }
}
