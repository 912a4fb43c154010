package com.solnorix.utils;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Keeps listeners as weak keys, so a listener with no other strong reference can be collected and
 * stop receiving notifications; the Integer values only fill the map.
 */
public class WeakObservable<T> {
    private final WeakHashMap<UpdateListener, Integer> listeners = new WeakHashMap<>();

    public void addListener(UpdateListener l) {
        // A listener that is already registered keeps a single entry, so it is notified once per
        // call.
        listeners.put(l, 1);
    }

    public final void removeListener(UpdateListener l) {
        listeners.remove(l);
    }

    public void notifyListeners(T t) {
        // Iterate over a snapshot so listeners may be added or removed from inside onUpdate.
        for (UpdateListener listener : new ArrayList<>(listeners.keySet())) {
            if (listener == null) {
                break;
            }
            // Each listener in the snapshot is called in turn on the notifying thread.
            listener.onUpdate(t);
        }
    }

    public interface UpdateListener<T> {
        void onUpdate(T t);
    }
}
