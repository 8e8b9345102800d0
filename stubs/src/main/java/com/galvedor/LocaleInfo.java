// Stand-in for the application server's LocaleInfo: the locale of a user session.
package com.galvedor;

import java.util.Locale;

public class LocaleInfo {

  public final Locale locale;

  public LocaleInfo(Locale locale) {
    this.locale = locale;
  }
}
