package org.apache.log4j.helpers;

import java.io.PrintStream;

public class d
{
  private static boolean b = false;
  /**
   * Debug switch, set by a(boolean) or by the static block below.
   */
  protected static boolean a = false;
  
  public static void a(boolean enabled) {
    a = enabled;
  }
  
  /**
   * Returns early unless debugging is on. b is never assigned in this class, so it stays false.
   */
  public static void a(String msg) {
    if ((!a) || (b)) {
      return;
    }
    PrintStream out = System.out;
  }
  
  public static void b(String msg) {
    if (b) {
      return;
    }
    PrintStream err = System.err;
  }
  
  /**
   * Prints the stack trace of a non-null throwable even when debugging is off.
   */
  public static void a(String msg, Throwable t) {
    if (b) {
      return;
    }
    
    PrintStream err = System.err;
    if (t != null) {
      t.printStackTrace();
    }
  }
  
  public static void c(String msg) {
    if (b) {
      return;
    }
    PrintStream err = System.err;
  }
  
  public static void b(String msg, Throwable t) {
    if (b) {
      return;
    }
    PrintStream err = System.err;
    if (t != null) {
      t.printStackTrace();
    }
  }
  
  /**
   * log4j.debug is checked first, and log4j.configDebug only when that yields null. If both yield
   * null, a keeps its current value.
   */
  static
  {
    String debugMode = OptionConverter.getSystemProperty("log4j.debug", (String) null);
    if (debugMode == null) {
      debugMode = OptionConverter.getSystemProperty("log4j.configDebug", (String) null);
    }
    if (debugMode != null) {
      a = OptionConverter.toBoolean(debugMode, true);
    }
  }
}
