// Stand-in for the application server's ILog: logs through java.util.logging.
package com.galvedor;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface ILog {

  static void SEVERE(Class<?> source, Object... message) {
    log(Level.SEVERE, source, message);
  }

  static void WARNING(Class<?> source, Object... message) {
    log(Level.WARNING, source, message);
  }

  static void INFO(Class<?> source, Object... message) {
    log(Level.INFO, source, message);
  }

  static void FINE(Class<?> source, Object... message) {
    log(Level.FINE, source, message);
  }

  /** Joins the message parts with line breaks; a trailing Throwable is logged as the cause. */
  private static void log(Level level, Class<?> source, Object... message) {
    Throwable thrown = null;
    StringBuilder text = new StringBuilder();
    for (Object part : message) {
      if (part instanceof Throwable) {
        thrown = (Throwable)part;
      } else {
        text.append(text.length() > 0 ? "\n" : "").append(part);
      }
    }
    Logger.getLogger(source.getName()).log(level, text.toString(), thrown);
  }
}
