/*
 * Maps bus events to DialogCallback methods, sending both CLOSE and DISMISS to onClose. After the
 * first event it receives, it unregisters itself, so at most one callback fires per registration.
 */
package com.solnorix.dialog.compact;

import com.solnorix.dialog.compact.callback.DialogCallback;

public class DialogEventListener implements EventBus.EventListener<Event> {
  private DialogCallback callback;

  @Override
  public void onEvent(Event event) {
    if (callback != null) {
      switch (event.type) {
        case CENTER:
          callback.onCenterClick();
          break;
        case LEFT:
          callback.onLeftClick();
          break;
        case RIGHT:
          callback.onRightClick();
          break;
        case SINGLE:
          callback.onSingleClick();
          break;
        case CLOSE:
          callback.onClose();
          break;
        case DISMISS:
          callback.onClose();
          break;
      }
    }
    // The listener is removed even when no callback is held.
    EventBus.getInstance().removeListener(this);
  }
}
