package org.apache.log4j.helpers;

import java.util.Vector;

import org.apache.log4j.spi.LoggingEvent;

public class a_2
{
  protected Vector a;
  
  /**
   * Ignores null, creates the list on first use and skips an appender already contained.
   */
  public void a(org.apache.log4j.Appender newAppender)
  {
    if (newAppender == null) {
      return;
    }
    if (this.a == null)
      this.a = new Vector(1);
    if (!this.a.contains(newAppender)) {
      this.a.addElement(newAppender);
    }
  }
  
  /**
   * Returns how many appenders received the event: 0 before any were added or after a().
   */
  public int a(LoggingEvent event)
  {
    int size = 0;
    if (this.a != null) {
      size = this.a.size();
      for (int i = 0; i < size; i++) {
        ((org.apache.log4j.Appender)this.a.elementAt(i)).doAppend(event);
      }
    }
    return size;
  }
  
  /**
   * Calls a() on every appender, then drops the list; a later add starts a new one.
   */
  public void a()
  {
    if (this.a != null) {
      int len = this.a.size();
      for (int i = 0; i < len; i++) {
        ((org.apache.log4j.Appender)this.a.elementAt(i)).close();
      }
      this.a.removeAllElements();
      this.a = null;
    }
  }
}
