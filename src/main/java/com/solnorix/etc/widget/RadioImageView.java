/*
 * Sizes an image view from ratios read from XML. A set screen-width fraction fixes the width to
 * that share of the screen and, if a ratio is also set, fixes the height too. Otherwise, an exact
 * width or an exact height yields the other side from the height-to-width ratio. With neither
 * ratio set, measuring passes to ImageView unchanged.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.display.DensityUtils;

/**
 * 支持设置宽高比例{@link #mRadio}
 * 也支持设置相对于屏幕宽度的宽转比例{@link #mScreenWidthRadio}
 */
public class RadioImageView extends ImageView {
    /**
     * Added before each int cast so that sizes round to the nearest pixel instead of truncating.
     */
    private static final float HALF = 0.5f;
    private int mScreenWidth;
    private float mScreenWidthRadio;
    //高宽比
    private float mRadio;

    public RadioImageView(Context context) {
        this(context, null);
    }

    public RadioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Point screenSize = DensityUtils.getScreenSize(context);
        mScreenWidth = screenSize.x;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioImageView);
        // Indexes 0 and 1 follow the attribute order in the RadioImageView styleable. A missing
        // attribute reads as 0, which turns that rule off.
        mRadio = typedArray.getFloat(0, 0);
        mScreenWidthRadio = typedArray.getFloat(1, 0);
        typedArray.recycle();  // 使用后回收
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (mScreenWidthRadio > 0 && mScreenWidth > 0) {
            // Screen-fraction case, which ignores the parent's specs. For example, a 1080 screen
            // and fraction 0.5 give width 540, and a ratio of 0.75 then gives height 405.
            int width = (int) (mScreenWidth * mScreenWidthRadio + HALF);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
            if (mRadio > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mRadio + HALF),
                        MeasureSpec.EXACTLY);
            }
        } else if (widthSpecMode == MeasureSpec.EXACTLY
                && heightSpecMode != MeasureSpec.EXACTLY && mRadio > 0 && widthSpecSize > 0) {
            // Width fixed and height open: width 300 with ratio 0.5 gives height 150.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mRadio * widthSpecSize + HALF),
                    MeasureSpec.EXACTLY);
        } else if (widthSpecMode != MeasureSpec.EXACTLY
                & heightSpecMode == MeasureSpec.EXACTLY
                & mRadio > 0 && heightSpecSize > 0) {
            // Height fixed and width open: height 200 with ratio 0.5 gives width 400.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightSpecSize / mRadio + HALF),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
