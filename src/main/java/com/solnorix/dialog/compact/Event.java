/*
 * An immutable pair of dialog id and action. ButtonFactory sends the click types, and the id lets
 * receivers tell dialogs apart.
 */
package com.solnorix.dialog.compact;

/**
 * A click or close of the compact dialog with the given id, as sent through EventBus.
 */
public class Event {
  public enum TYPE {
    CENTER, LEFT, RIGHT, SINGLE, CLOSE, DISMISS
  }

  public final String dialogId;
  public final TYPE type;

  public Event(String dialogId, TYPE type) {
    this.dialogId = dialogId;
    this.type = type;
  }
}
