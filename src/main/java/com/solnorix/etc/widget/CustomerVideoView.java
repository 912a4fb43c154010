/*
 * Video view that measures at the full offered width and derives its height from a configurable
 * width-to-height ratio, 856 by 480 by default, ignoring the height spec.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.solnorix.utils.AppLog;

public class CustomerVideoView extends VideoView {

    private int mConfigW = 856;

    private int mConfigH = 480;

    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppLog.log("=====VIDEO+++++", "onMeasure");
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic truncates: 1080 wide gives 1080 × 480 / 856 = 605. A ratio width of
        // zero set through setWH makes this division throw.
        int height = widthSize * mConfigH / mConfigW;
        setMeasuredDimension(widthSize, height);
    }

    /**
     * The new ratio applies from the next measure pass onward.
     */
    public void setWH(int w, int h) {
        this.mConfigW = w;
        this.mConfigH = h;
    }
}
