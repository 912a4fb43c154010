package org.apache.log4j.helpers;

import org.apache.log4j.spi.LoggingEvent;

public class e
  implements org.apache.log4j.spi.c
{
  final String a = "log4j warning: ";
  
  final String b = "log4j error: ";
  
  /**
   * Cleared by the first report, so only one error or warning ever reaches d; later ones are
   * dropped, whichever kind they are.
   */
  boolean c = true;
  
  @Override
  public void a(String message, Exception exception, int errorCode) {
    a(message, exception, errorCode, null);
  }
  
  public void a(String message, Exception exception, int errorCode, LoggingEvent event) {
    if (this.c) {
      d.a(message, exception);
      this.c = false;
    }
  }
  
  @Override
  public void a(String message) {
    if (this.c) {
      d.b(message);
      this.c = false;
    }
  }
  
  @Override
  public void activateOptions() {}
}
