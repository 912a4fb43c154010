/*
 * Extends ViewPager so that a listener interface stands in for a PagerAdapter and a flag decides
 * whether touch events reach ViewPager's own paging. At most one AdViewPageChangeListener is
 * registered at a time, and release detaches both that listener and the adapter.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Banner pager: pages come from an AdViewAdapterListener, and swiping can be turned off (a
 * banner with a single page does not scroll).
 */
public class AdViewPager extends ViewPager {
    private boolean mScroll = true;
    private AdViewPageChangeListener mPageChangeListener;

    public AdViewPager(Context context) {
        super(context);
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        mScroll = scroll;
    }

    public void setAdapterListener(final AdViewAdapterListener listener) {
        // The adapter keeps the listener and asks it on every call, so a change in its count shows
        // only after notifyDataSetChanged.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return listener.getCount();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return listener.getItemPosition(object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return listener.isViewFromObject(view, object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                return listener.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                listener.destroyItem(container, position, object);
            }
        });
    }

    public void setPageChangeListener(AdViewPageChangeListener listener) {
        // The previous listener is removed first so a swap never leaves two registered; null just
        // removes.
        if (mPageChangeListener != null) {
            removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void release() {
        setPageChangeListener(null);
        // Detaching the adapter lets ViewPager call destroyItem for the pages it still holds.
        setAdapter(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off the pager neither intercepts nor consumes touches, so child views
        // still get taps while swipes do nothing; setCurrentItem from code still works.
        return mScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScroll && super.onTouchEvent(ev);
    }
}
