/*
 * Turns on adjustViewBounds in both constructors, so the view sizes itself to the drawable's
 * aspect ratio within any max width and height.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps its image's proportions within the max width and height it is given.
 */
public class MeasureImageView extends ImageView {

    public MeasureImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
    }

    public MeasureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }
}
