/*
 * An ImageView that sets its height from its width, or its width from its height, using either a
 * fixed ratio from XML or the drawable's own proportions. The measure-spec mode is ignored and
 * only the sizes are used.
 */
package com.solnorix.etccommon.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.solnorix.etccommon.R;

/**
 * ImageView which aspect ratio is automatically determined
 * by the ratio value or intrinsic ratio of inner Drawable
 */
public class AutoRatioImageView extends AppCompatImageView {
    private static final float DEFAULT_RATIO = -1f;
    /**
     * Height divided by width. A negative value means the drawable's intrinsic size supplies the
     * ratio instead.
     */
    private float mRatio = DEFAULT_RATIO;

    // 0: keep the measured width, otherwise keep the measured height
    private int mPrefer = 0;

    public AutoRatioImageView(Context context) {
        this(context, null);
    }

    public AutoRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if (array != null) {
            mRatio = array.getFloat(R.styleable.AutoRatioImageView_ratio, DEFAULT_RATIO);
            mPrefer = array.getInt(R.styleable.AutoRatioImageView_prefer, 0);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatio < 0) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int intrinsicWidth = getDrawable().getIntrinsicWidth();
                int intrinsicHeight = getDrawable().getIntrinsicHeight();
                if (mPrefer == 0) {
                    // Keeps the width. For example, a 200×100 drawable at width 400 gives a height
                    // of 400 * 100 / 200 = 200.
                    setMeasuredDimension(widthSize, widthSize * intrinsicHeight / intrinsicWidth);
                } else {
                    setMeasuredDimension(heightSize * intrinsicWidth / intrinsicHeight, heightSize);
                }
            }
        } else {
            if (mPrefer == 0) {
                // For example, a ratio of 0.5 at width 400 gives a height of 200.
                setMeasuredDimension(widthSize, (int) (widthSize * mRatio));
            } else {
                // For example, a ratio of 0.5 at height 300 gives a width of 300 / 0.5 = 600.
                setMeasuredDimension((int) (heightSize / mRatio), heightSize);
            }
        }
    }
}
