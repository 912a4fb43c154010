package org.apache.log4j.spi;

/**
 * log4j's ErrorHandler under its renamed members: a(message, exception, code) and a(message)
 * report an appender's error, activateOptions applies the handler's options.
 */
public interface c {
  void a(String message, Exception exception, int errorCode);

  void a(String message);

  void activateOptions();
}
