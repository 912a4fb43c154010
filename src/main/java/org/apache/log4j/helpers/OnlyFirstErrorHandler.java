/*
 * Implements log4j's ErrorHandler so that an appender's failures reach InternalLog at most once
 * per handler instance. Both error overloads check and clear the shared firstTime flag, so the
 * first report wins and every later one is silently dropped. The logger, appender and
 * backup-appender setters and activateOptions do nothing.
 */
package org.apache.log4j.helpers;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.LoggingEvent;

public class OnlyFirstErrorHandler
  implements ErrorHandler
{
  final String warningPrefix = "log4j warning: ";
  
  final String errorPrefix = "log4j error: ";
  
  /**
   * Cleared by the first report, so only one error or warning ever reaches InternalLog; later ones are
   * dropped, whichever kind they are.
   */
  boolean firstTime = true;
  
  @Override
  public void error(String message, Exception exception, int errorCode) {
    // Delegates with a null event, so the three-argument form passes through the same single
    // first-report gate as the four-argument one.
    error(message, exception, errorCode, null);
  }
  
  public void error(String message, Exception exception, int errorCode, LoggingEvent event) {
    if (this.firstTime) {
      InternalLog.error(message, exception);
      this.firstTime = false;
    }
  }
  
  @Override
  public void error(String message) {
    if (this.firstTime) {
      InternalLog.error(message);
      this.firstTime = false;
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
