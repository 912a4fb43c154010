/*
 * Watches layout changes of a root view and compares the window height with the visible frame
 * height to spot the soft keyboard. The watcher registers itself in its constructor. A flag makes
 * each opening and each closing notify the listeners only once, and
 * removeAllSoftKeyboardStateListener ends both the listening and the notifying.
 */
package com.solnorix.etc.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches a root view's visible height and reports the soft keyboard opening (the visible part
 * shrinks by more than 100 px) and closing.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Measured in raw pixels, not dp, so the same gap is a smaller physical distance on dense
     * screens.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 100;

    private final List<SoftKeyboardStateListener> mListeners = new LinkedList<>();
    private final View mRootView;
    private boolean mOpened;

    public SoftKeyboardStateWatcher(View rootView) {
        mRootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        // For example, a root 2000 px tall and a visible frame from 0 to 1200 give a diff of 800,
        // above 100, so the keyboard counts as open.
        int heightDiff = mRootView.getRootView().getHeight() - (visible.bottom - visible.top);
        // The flag keeps repeated layouts from sending duplicate events. A diff of exactly 100
        // changes the state in neither direction.
        if (!mOpened && heightDiff > KEYBOARD_MIN_HEIGHT) {
            mOpened = true;
            // Iterating over a copy lets listeners add or remove listeners during the callback.
            for (SoftKeyboardStateListener listener : new LinkedList<>(mListeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mOpened && heightDiff < KEYBOARD_MIN_HEIGHT) {
            mOpened = false;
            for (SoftKeyboardStateListener listener : new LinkedList<>(mListeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    /**
     * After this no more callbacks come, even if listeners are added again, because the watcher is
     * never re-registered.
     */
    public void removeAllSoftKeyboardStateListener() {
        mListeners.clear();
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
}
