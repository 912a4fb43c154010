package com.solnorix.utils;

import java.util.WeakHashMap;

public class WeakObservable<T> {
    /**
     * Keys are weak, so a listener with no other reference is dropped after GC. The values are
     * unused.
     */
    private final WeakHashMap<UpdateListener, Integer> listeners = new WeakHashMap<>();

    public void addListener(UpdateListener l) {
        listeners.put(l, 1);
    }

    public final void removeListener(UpdateListener l) {
        listeners.remove(l);
    }

    public void notifyListeners(T t) {
        // Adding or removing listeners from inside onUpdate disturbs this iteration.
        for (UpdateListener listener : listeners.keySet()) {
            if (listener == null) {
                break;
            }
            listener.onUpdate(t);
        }
    }

    public interface UpdateListener<T> {
        void onUpdate(T t);
    }
}
