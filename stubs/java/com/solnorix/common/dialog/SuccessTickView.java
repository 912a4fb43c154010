// Stand-in for the host's common dialog library SuccessTickView: draws a tick, animated on request.
package com.solnorix.common.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SuccessTickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 1f;

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#A5DC86"));
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startTickAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float x0 = w * 0.2f, y0 = h * 0.5f, x1 = w * 0.42f, y1 = h * 0.72f, x2 = w * 0.8f, y2 = h * 0.3f;
        float first = Math.min(progress * 2f, 1f);
        canvas.drawLine(x0, y0, x0 + (x1 - x0) * first, y0 + (y1 - y0) * first, paint);
        if (progress > 0.5f) {
            float second = (progress - 0.5f) * 2f;
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * second, y1 + (y2 - y1) * second, paint);
        }
    }
}
