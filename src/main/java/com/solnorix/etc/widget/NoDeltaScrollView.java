/*
 * Passes scroll changes and every dispatched touch event on to optional single listeners. Each
 * setter replaces the previous listener, and null turns its reports off. Neither listener can
 * change how the ScrollView itself scrolls or handles touches.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and every touch it dispatches.
 */
public class NoDeltaScrollView extends ScrollView {
    private OnScrollChangedListener mScrollListener;
    private OnDispatchTouchListener mTouchListener;

    public NoDeltaScrollView(Context context) {
        super(context);
    }

    public NoDeltaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDeltaScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollListener = listener;
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called after super, so the view has already moved when it is told the
        // new and old offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each event before dispatch, DOWN, MOVE and UP alike, even ones the
        // children later consume. Its return type is void, so it cannot stop the event.
        if (mTouchListener != null) {
            mTouchListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnDispatchTouchListener {
        void dispatchTouchEvent(MotionEvent event);
    }
}
