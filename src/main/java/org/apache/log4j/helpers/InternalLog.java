/*
 * Holds log4j's internal debug switch, which is read from system properties when the class loads,
 * and gates internal debug, warning and error reports on it and on quietMode. Debug output needs
 * the switch on, while warnings and errors ignore it. The variants that take a Throwable print its
 * stack trace when it is non-null.
 */
package org.apache.log4j.helpers;

import java.io.PrintStream;

public class InternalLog
{
  private static boolean quietMode = false;
  /**
   * Debug switch, set by setInternalDebugging or by the static block below.
   */
  protected static boolean debugEnabled = false;
  
  public static void setInternalDebugging(boolean enabled) {
    // Overrides whatever the system properties set when the class loaded.
    debugEnabled = enabled;
  }
  
  /**
   * Returns early unless debugging is on. quietMode is never assigned in this class, so it stays false.
   */
  public static void debug(String msg) {
    if ((!debugEnabled) || (quietMode)) {
      return;
    }
    PrintStream out = System.out;
  }
  
  public static void error(String msg) {
    if (quietMode) {
      return;
    }
    PrintStream err = System.err;
  }
  
  /**
   * Prints the stack trace of a non-null throwable even when debugging is off.
   */
  public static void error(String msg, Throwable t) {
    if (quietMode) {
      return;
    }
    
    PrintStream err = System.err;
    if (t != null) {
      // printStackTrace writes to System.err, even when debugging is off.
      t.printStackTrace();
    }
  }
  
  public static void warn(String msg) {
    if (quietMode) {
      return;
    }
    PrintStream err = System.err;
  }
  
  public static void warn(String msg, Throwable t) {
    if (quietMode) {
      return;
    }
    PrintStream err = System.err;
    if (t != null) {
      // As with error, the stack trace is printed whether or not debugging is on, and is skipped
      // only for a null throwable or quietMode.
      t.printStackTrace();
    }
  }
  
  /**
   * log4j.debug is checked first, and log4j.configDebug only when that yields null. If both yield
   * null, debugEnabled keeps its current value.
   */
  static
  {
    String debugMode = OptionConverter.getSystemProperty("log4j.debug", null);
    if (debugMode == null) {
      debugMode = OptionConverter.getSystemProperty("log4j.configDebug", null);
    }
    if (debugMode != null) {
      // The second argument is the default for text that is neither true nor false, so any such
      // value turns debugging on.
      debugEnabled = OptionConverter.toBoolean(debugMode, true);
    }
  }
}
