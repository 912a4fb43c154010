/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with adjustable
 * speed. The scroller takes its direction from this manager's computeScrollVectorForPosition and
 * its timing from mSpeedPerInch. calculateSpeedPerPixel returns milliseconds per pixel, so larger
 * values scroll more slowly.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class RightToLeftScrollLLayoutManager extends LinearLayoutManager {
    private static final float INIT_SPEED = 25f;
    private static final float DENSITY_RATIO = 0.3f;
    private float mSpeedPerInch = INIT_SPEED;

    private Context mContext;

    public RightToLeftScrollLLayoutManager(Context context) {
        super(context);
        mContext = context;
    }

    private PointF computeScrollVector(int targetPosition) {
        return computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return computeScrollVector(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The default is 25 / density; at density 3 that is about 8.3 ms per pixel.
                return mSpeedPerInch / displayMetrics.density;
            }


        };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    /**
     * The value is read each time speed is calculated, so it affects later scrolls. For example,
     * an argument of 100 at density 3 stores 100.9, which gives about 33.6 ms per pixel.
     */
    public void setSpeedSlow(float speedPerInch) {
        mSpeedPerInch = speedPerInch + DENSITY_RATIO * mContext.getResources().getDisplayMetrics().density;
    }

}
