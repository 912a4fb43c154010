package org.apache.log4j.helpers;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.LoggingEvent;

public class e
  implements ErrorHandler
{
  final String a = "log4j warning: ";
  
  final String b = "log4j error: ";
  
  /**
   * Cleared by the first report, so only one error or warning ever reaches InternalLog; later ones are
   * dropped, whichever kind they are.
   */
  boolean c = true;
  
  @Override
  public void error(String message, Exception exception, int errorCode) {
    error(message, exception, errorCode, null);
  }
  
  public void error(String message, Exception exception, int errorCode, LoggingEvent event) {
    if (this.c) {
      InternalLog.error(message, exception);
      this.c = false;
    }
  }
  
  @Override
  public void error(String message) {
    if (this.c) {
      InternalLog.error(message);
      this.c = false;
    }
  }
  
  @Override
  public void activateOptions() {}

  @Override
  public void setLogger(Logger logger) {}

  @Override
  public void setAppender(Appender appender) {}

  @Override
  public void setBackupAppender(Appender appender) {}
}
