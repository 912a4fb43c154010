/*
 * Image view that always measures at the full offered width, with a height of 0.561 times that
 * width and the height spec ignored. For example, 1000 pixels wide gives 561 tall. Each measure
 * pass also writes a log line.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.solnorix.utils.AppLog;

public class CustomerImageView extends AppCompatImageView {

    public CustomerImageView(Context context) {
        super(context);
    }

    public CustomerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppLog.log("=====VIDEO+++++", "onMeasure");
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        float scale = 0.561f;
        setMeasuredDimension(widthSize, (int) (widthSize * scale));
    }
}
