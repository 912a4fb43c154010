/*
 * Marks the span from onMeasure to the next onLayout, so an adapter can call isOnMeasure inside
 * getView and skip costly binding when the row is built only for measuring.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height list that tells its adapter when getView is only called for measuring, so rows
 * need not be bound twice.
 */
public class NotRepeatRefreshListView extends WrapHeightListView {
    private boolean mOnMeasure;

    public NotRepeatRefreshListView(Context context) {
        super(context);
    }

    public NotRepeatRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotRepeatRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOnMeasure() {
        return mOnMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before super, because the parent's measure pass is what calls getView. Several
        // measures before one layout leave the flag true throughout.
        mOnMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared before super.onLayout, so the getView calls made while laying out do full
        // binding.
        mOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
