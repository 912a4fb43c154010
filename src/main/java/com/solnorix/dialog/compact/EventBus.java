/*
 * A process-wide singleton, created lazily through the holder class on the first getInstance call,
 * that delivers each dispatched event synchronously to every registered listener. A null event is
 * dropped.
 */
package com.solnorix.dialog.compact;

import java.util.concurrent.CopyOnWriteArraySet;

public class EventBus {
  /**
   * Being a set, it ignores duplicate registrations. Iteration runs over a snapshot, so listeners
   * may remove themselves during dispatch.
   */
  private CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

  public static EventBus getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  public final void removeListener(EventListener listener) {
    listeners.remove(listener);
  }

  public void dispatch(Event event) {
    if (listeners == null || event == null) return;
    for (EventListener listener : listeners) {
      listener.onEvent(event);
    }
  }

  public interface EventListener<Event> {
    void onEvent(Event event);
  }

  private static class InstanceHolder {
    public static EventBus INSTANCE = new EventBus();
  }
}
