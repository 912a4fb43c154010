/*
 * Keeps an ordered list of appenders with no duplicates and sends each logging event to every one
 * of them. The list is created on first add and set back to null when all appenders are removed,
 * so null means none are attached.
 */
package org.apache.log4j.helpers;

import java.util.Vector;

import org.apache.log4j.spi.LoggingEvent;

public class AttachedAppenders
{
  /**
   * Null until the first add and again after removeAllAppenders. It is protected, so subclasses
   * can read it directly.
   */
  protected Vector appenderList;
  
  /**
   * Ignores null, creates the list on first use and skips an appender already contained.
   */
  public void addAppender(org.apache.log4j.Appender newAppender)
  {
    if (newAppender == null) {
      return;
    }
    if (this.appenderList == null)
      this.appenderList = new Vector(1);
    // contains compares with equals, so an appender equal to one already in the list is not added
    // again.
    if (!this.appenderList.contains(newAppender)) {
      this.appenderList.addElement(newAppender);
    }
  }
  
  /**
   * Returns how many appenders received the event: 0 before any were added or after removeAllAppenders().
   */
  public int appendLoopOnAppenders(LoggingEvent event)
  {
    int size = 0;
    if (this.appenderList != null) {
      size = this.appenderList.size();
      // Appenders are called in the order they were added. The size is read once, so the loop uses
      // the count taken at entry.
      for (int i = 0; i < size; i++) {
        ((org.apache.log4j.Appender)this.appenderList.elementAt(i)).doAppend(event);
      }
    }
    return size;
  }
  
  /**
   * Calls close() on every appender, then drops the list; a later add starts a new one.
   */
  public void removeAllAppenders()
  {
    if (this.appenderList != null) {
      int len = this.appenderList.size();
      for (int i = 0; i < len; i++) {
        ((org.apache.log4j.Appender)this.appenderList.elementAt(i)).close();
      }
      // The list is emptied before the reference is dropped, so no appender stays listed after
      // being closed.
      this.appenderList.removeAllElements();
      this.appenderList = null;
    }
  }
}
